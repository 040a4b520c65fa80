// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3.datatype;

/** Only named by a model field; this stand-in stores no files. */
public class BmobFile {
}
