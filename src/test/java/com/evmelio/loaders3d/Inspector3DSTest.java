/*
 * Drives Inspector3DS on a sample file and checks the scene it builds and what it prints. load()
 * summarises each shape under the model's first child as its vertex count, blue diffuse component
 * and, for textured shapes, texture mode. output() captures System.out during parsing. The tests
 * cover the texture path and lighting switches, logging with and without setDetail, and a missing
 * file.
 */
package com.evmelio.loaders3d;

import static org.junit.Assert.*;

import java.io.*;
import javax.media.j3d.*;
import javax.vecmath.Color3f;
import org.junit.Test;

public class Inspector3DSTest {

    /**
     * JUnit makes a fresh instance per test, so setter calls carry over only within one test.
     */
    Inspector3DS inspector = new Inspector3DS("src/test/data/scene.3ds");

    String load() {
        inspector.parseIt();
        Group scene = (Group) inspector.getModel().getChild(0);
        String s = "";
        for (int i = 0; i < scene.numChildren(); i++) {
            Shape3D shape = (Shape3D) scene.getChild(i);
            Appearance app = shape.getAppearance();
            Color3f c = new Color3f();
            app.getMaterial().getDiffuseColor(c);
            s += ((GeometryArray) shape.getGeometry()).getVertexCount() + " " + c.z + " ";
            if (app.getTexture() != null) s += app.getTextureAttributes().getTextureMode() + " ";
        }
        return s;
    }

    String output() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        inspector.parseIt();
        return bytes.toString();
    }

    @Test
    public void loadsShapesWithMaterialsAndTextures() {
        // No texture path is set, so no shape reports a texture mode.
        assertEquals("18 0.0 18 0.78431374 3 1.0 3 1.0 ", load());
        inspector.setTexturePath("src/test/data/tex");
        // Only the first three-vertex shape gains a texture, so only its mode appears.
        assertEquals("18 0.0 18 0.78431374 5 3 1.0 3 1.0 ", load());
        inspector.setTextureLightingOn();
        assertEquals("18 0.0 18 0.78431374 2 3 1.0 3 1.0 ", load());
    }

    @Test
    public void logsChunksUpToDetail() {
        assertEquals("", output());
        inspector.setLogging(true);
        assertTrue(output().contains("\n        a300 15 wood.png\n"));
        inspector.setDetail(1);
        // Detail 1 limits the log to depths 0 and 1.
        assertEquals("4d4d 1000\n  2 10\n  3d3d 962\n  b000 22\n", output());
    }

    @Test
    public void missingFileFails() {
        inspector = new Inspector3DS("missing.3ds");
        // A missing file prints a message instead of throwing.
        assertEquals("Loader failed\n", output());
    }
}
