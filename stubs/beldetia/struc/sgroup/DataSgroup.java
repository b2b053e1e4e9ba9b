/* Stand-in for outside code that cannot be had here. */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;

public class DataSgroup extends Sgroup {

}
