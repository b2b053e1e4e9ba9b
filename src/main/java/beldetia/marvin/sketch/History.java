package beldetia.marvin.sketch;


public class History {

}
