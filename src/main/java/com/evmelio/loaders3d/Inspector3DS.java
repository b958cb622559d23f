/*
 * Loads a 3DS file through a Loader3DS and hands back the result as a Java 3D TransformGroup. The
 * constructor stores the file name, the setters forward options to the loader, and parseIt runs
 * the load. getModel wraps the loaded scene group in a new TransformGroup.
 */
package com.evmelio.loaders3d;

import com.sun.j3d.loaders.Scene;

import java.io.IOException;

import javax.media.j3d.TransformGroup;

public class Inspector3DS {

    private String fname;
    private Loader3DS loader;
    private Scene scene;

    public Inspector3DS(String fname) {
        this.fname=fname;
        loader=new Loader3DS();
    }

    public void parseIt() {
        try {
            scene=loader.load(fname);
        } catch(IOException e) {
            // The scene keeps its previous value, which is null if no load has succeeded.
            System.out.println("Loader failed");
        }
    }

    public TransformGroup getModel() {
        TransformGroup mdl=new TransformGroup();
        // If nothing has loaded, an empty TransformGroup is returned.
        if (scene != null)
          mdl.addChild(scene.getSceneGroup());
        return mdl;
    }

    // Pass-through methods to the Loader

    public void setLogging(boolean flag) {
        loader.setLogging(flag);
    }

    public void setDetail(int dflag) {
        loader.setDetail(dflag);
    }

    public void setTextureLightingOn() {
        loader.setTextureLightingOn();
    }

    public void setTexturePath(String path) {
        loader.setTexturePath(path);
    }

}
