/*
 * Builds a Java 3D scene from a binary chunk file and returns its BranchGroup wrapped in a
 * SceneBase. load opens the file and hands it to readChunks, which reads each chunk header (id,
 * length, and for four ids a name) and then acts on the id. Container ids recurse into their body,
 * data ids fill the shared fields (current appearance, coords, uvs, faces), and unknown ids are
 * skipped. addShape builds every shape from the coords and uvs read most recently, and face-group
 * chunks look up their appearance by name in the materials map. The four setters take effect only
 * for loads that start after they are called.
 */
package com.evmelio.loaders3d;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.image.TextureLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import javax.media.j3d.*;

public class Loader3DS {

    private boolean logging;
    /**
     * Deepest chunk depth that is logged; the default logs every depth.
     */
    private int detail = Integer.MAX_VALUE;
    /**
     * Applied to each texture; setTextureLightingOn switches it from REPLACE to MODULATE.
     */
    private int textureMode = TextureAttributes.REPLACE;
    private String texturePath;

    private RandomAccessFile dis;
    private BranchGroup group;
    private HashMap materials;
    /**
     * Appearance being filled: 0xAFFF creates it, colour and texture chunks fill it, and 0xA000
     * stores it by name.
     */
    private Appearance app;
    private float[] coords, uvs;
    private int[] faces;
    /**
     * Set when a face-group chunk has added shapes from the current face list, so that list is not
     * added again with a plain appearance.
     */
    private boolean grouped;

    public Scene load(String fname) throws IOException {
        dis = new RandomAccessFile(fname, "r");
        // Resets the shared flag so an earlier load that set it does not stop this one.
        Helper3DS.eof = false;
        group = new BranchGroup();
        materials = new HashMap();
        readChunks(dis.length(), 0);
        dis.close();
        SceneBase scene = new SceneBase();
        scene.setSceneGroup(group);
        return scene;
    }

    private void readChunks(long end, int depth) {
        while (Helper3DS.getPosition(dis) < end && !Helper3DS.eof) {
            long start = Helper3DS.getPosition(dis);
            int id = Helper3DS.readShort(dis);
            int len = Helper3DS.readInt(dis);
            // The name is read right after the header and is used as the material key, the
            // face-group lookup key, or the texture file name.
            String name = id == 0x4000 || id == 0xA000 || id == 0x4130 || id == 0xA300 ? Helper3DS.readString(dis) : "";
            if (logging && depth <= detail)
                System.out.println("  ".repeat(depth) + (Integer.toHexString(id) + " " + len + " " + name).trim());
            switch (id) {
            // These ids carry no data of their own and only fall through to the recursion over
            // their body.
            case 0x4D4D: case 0x3D3D: case 0x4100: case 0xA020: case 0xA200:
                break;
            // Each new object clears uvs, so an object with no UV chunk does not reuse the
            // previous object's UVs.
            case 0x4000: uvs = null; break;
            case 0xAFFF: app = new Appearance(); break;
            case 0xA000: materials.put(name, app); break;
            case 0x0010:
                setColour(Helper3DS.readFloat(dis), Helper3DS.readFloat(dis), Helper3DS.readFloat(dis));
                break;
            case 0x0011:
                // Each byte is scaled to 0..1, e.g. 200 gives 200/255 ≈ 0.784.
                setColour(Helper3DS.readByte(dis) / 255f, Helper3DS.readByte(dis) / 255f, Helper3DS.readByte(dis) / 255f);
                break;
            case 0x4110: coords = readFloats(3); break;
            case 0x4140: uvs = readFloats(2); break;
            case 0x4120:
                // Count × 3 indices; after each face's third index a fourth short is read and
                // discarded.
                faces = new int[Helper3DS.readShort(dis) * 3];
                for (int i = 0; i < faces.length; i++) {
                    faces[i] = Helper3DS.readShort(dis);
                    if (i % 3 == 2) Helper3DS.readShort(dis);
                }
                grouped = false;
                break;
            case 0x4130:
                int[] ix = new int[Helper3DS.readShort(dis) * 3];
                // Each entry is a face number whose three indices are copied from faces, e.g. face
                // 4 copies faces[12..14].
                for (int i = 0; i < ix.length; i += 3) System.arraycopy(faces, Helper3DS.readShort(dis) * 3, ix, i, 3);
                addShape(ix, (Appearance) materials.get(name));
                grouped = true;
                break;
            case 0xA300:
                // The file name is resolved against texturePath; with a null path it stands alone.
                app.setTexture(new TextureLoader(new File(texturePath, name).getPath(), null).getTexture());
                TextureAttributes ta = new TextureAttributes();
                ta.setTextureMode(textureMode);
                app.setTextureAttributes(ta);
                break;
            default:
                Helper3DS.skip(dis, len);
                // Skips the recursion and the repositioning below.
                continue;
            }
            // Bytes left in this chunk after its own data are parsed as child chunks.
            readChunks(start + len, depth + 1);
            if (id == 0x4120 && !grouped) {
                Appearance plain = new Appearance();
                plain.setMaterial(new Material());
                addShape(faces, plain);
            }
            // Moves to the chunk end however much the children consumed.
            Helper3DS.goTo(dis, start + len);
        }
    }

    private float[] readFloats(int size) {
        // A leading count times size floats, e.g. 8 vertices give 24 floats.
        float[] f = new float[Helper3DS.readShort(dis) * size];
        for (int i = 0; i < f.length; i++) f[i] = Helper3DS.readFloat(dis);
        return f;
    }

    private void setColour(float r, float g, float b) {
        Material m = new Material();
        m.setDiffuseColor(r, g, b);
        app.setMaterial(m);
    }

    private void addShape(int[] ix, Appearance a) {
        // One index array serves both coordinates and texture coordinates, so uvs line up per
        // vertex with coords.
        GeometryInfo gi = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
        gi.setCoordinates(coords);
        gi.setCoordinateIndices(ix);
        if (uvs != null) {
            gi.setTextureCoordinateParams(1, 2);
            gi.setTextureCoordinates(0, uvs);
            gi.setTextureCoordinateIndices(0, ix);
        }
        new NormalGenerator().generateNormals(gi);
        group.addChild(new Shape3D(gi.getGeometryArray(), a));
    }

    public void setLogging(boolean flag) {
        logging = flag;
    }

    public void setDetail(int dflag) {
        detail = dflag;
    }

    public void setTextureLightingOn() {
        textureMode = TextureAttributes.MODULATE;
    }

    public void setTexturePath(String path) {
        texturePath = path;
    }

}
