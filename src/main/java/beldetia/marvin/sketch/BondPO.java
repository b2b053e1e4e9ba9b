package beldetia.marvin.sketch;


public class BondPO extends PointedObject {

}
