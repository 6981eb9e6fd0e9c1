/*
 * Builds static path strings once, when the class is first initialized: three renderings of the
 * external storage directory, and a bookfile folder under /data/data named by G.packageName.
 */
package ir.ixveria.DrHeysamApp.helper;

import android.os.Environment;

import ir.ixveria.DrHeysamApp.view.G;

public class Constant {

    public static String savePath = Environment.getExternalStorageDirectory().getPath() ;
    public static  String savePathAbs = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String savePathAbs1 = Environment.getExternalStorageDirectory().toString();
    public static String rootPath = "/data/data/" + G.packageName + "/files/bookfile/";
    String savePath1 = Environment.getExternalStorageDirectory().getPath()+"/Al kamelah/" ;
  }
