/*
 * Loads an Android raw resource whose name comes from a file name with everything from the last
 * dot removed. createName returns that derived name, and loadContent reads the resource's bytes.
 */
package com.renmelio.interfaces.spire;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class RawContentLoader {

    private final String fileNameWithoutExtension;
    private final Context context;

    public RawContentLoader(Context cont, String fileName){
        this.context = cont;
        // For example, "fw.v2.bin" becomes "fw.v2".
        if(fileName.contains(".")) {
            this.fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            this.fileNameWithoutExtension = fileName;
        }
    }

    public String createName(){
        return this.fileNameWithoutExtension;
    }

    public byte[] loadContent(){
        byte[] res = null;
        try {
            // The name is looked up among the app's raw resources. An unknown name gives id 0, and
            // openRawResource then throws Resources.NotFoundException, which this catch does not
            // handle.
            InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(fileNameWithoutExtension, "raw", context.getPackageName()));
            try {
                res = new byte[inputStream.available()];
                inputStream.read(res);
            } finally {
                inputStream.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return res;
    }
}
