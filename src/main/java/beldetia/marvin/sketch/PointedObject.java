package beldetia.marvin.sketch;


public class PointedObject {

}
