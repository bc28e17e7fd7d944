// Stand-in for the General library's ParamDesc: description of a recognition step's parameters (only the type is used).
package General;

public class ParamDesc {
}
