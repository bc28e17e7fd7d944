// Stand-in for the General library's ReadOptions: options handed to the UMS readers (none used here).
package General;

public class ReadOptions {
}
