/*
 * Shared registry of the app's cubes, kept in display order, with an empty-id placeholder kept at
 * the end. The list of ids is saved as a semicolon-separated string under DEVICE_ID_LIST, with
 * invisible cubes marked by *. loadCubes rebuilds the list from that string through addCube.
 * updateFavoriteCube and updateCube copy a fetched Cube into the matching stored entry. A
 * registered CubeListener is told about changes, and the listening flag gates the notices that
 * updateFavoriteCube sends.
 */
package com.cyroza.cubemeteo.cube;

import android.util.Log;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;

// CubeManager holds the list of cubes.

public class CubeManager {
    /**
     * The list itself is shared with callers through getCubes; it is not a copy.
     */
    ArrayList<Cube> cubes = new ArrayList<Cube>();

    /**
     * Created on first use by getInstance. Later calls return the same object.
     */
    public static CubeManager instance = null;
    public boolean listening = false;
    public CubeListener listener = null;

    public static CubeManager getInstance() {
        if (instance == null) {
            instance = new CubeManager();
        }
        return instance;
    }

    public Cube getCube(int index) {
        return cubes.get(index);
    }

    /**********************************************************
     * Format the list of cube with *.
     * @return string like
     *        AAABBBCCC*;DDDEEEEFFF
     *        where * means invisible cube
     ***********************************************************/



    public String getCubeIdsString() {
        // For example, a visible "A", an invisible "B" and the empty placeholder give "A;B*".
        // Empty ids are skipped.
        String ids = "";
        for (Cube c : cubes) {
            if (c.isDeviceIdEmpty()==false) {
                if (ids.length()>0) {
                    ids = ids + ";";
                }
                ids += c.getEncodedId();
            }
        }
        Log.i("TAG_MAN", "Get list of cube as string " + ids);
        return ids;
    }

    public void addCube(Cube newCube) {

        boolean success = true;
        Cube place_holder=null;
        Iterator<Cube> iterator = cubes.iterator();
        while (iterator.hasNext()) {
            Cube c = iterator.next();
            // Ids are compared ignoring case, so "abc" and "ABC" count as the same cube and the
            // second is not added.
            if (c.deviceId.equalsIgnoreCase(newCube.deviceId) == true) {
                success = false;
                Log.d("TAG_MAN", "Cube already in the list " +newCube.deviceId );
                break;
            }
            // The empty place holder is moved to the end of the list
            if (c.isDeviceIdEmpty()) {
                iterator.remove();
                place_holder = c;
            }
        }

        if (success) {
            cubes.add(newCube);

            if (place_holder!=null)
                cubes.add(place_holder);

            Log.d("TAG_MAN","Add cube to list " + newCube.deviceId);
        }

        // Save the list of ids
        if (newCube.isDeviceIdEmpty()==false)
            AppSettings.getInstance().setString("DEVICE_ID_LIST", getCubeIdsString());
    }

    public interface CubeListener {
         public void onCubesChanged();
    }

    /**
     * Turns listening on, which lets the next updateFavoriteCube that finds no pending request
     * send one notice.
     */
    public void setListener(CubeListener l) {
        listening = true;
        listener = l;
    }

    /**********************************************************
     * loadCubes
     * @param list ids separated by ;
     ***********************************************************/

    public void loadCubes(String list) {
        Log.i("TAG_MAN","Create cube collection " +list);
        if (list.length()>0) {
            // For example "A*;B" creates an invisible A and then a visible B. An empty token, as
            // in "A;;B", yields a placeholder cube.
            String[] tokens = list.split(";");
            for (String s : tokens) {
                Cube c = new Cube(s, "" );
                addCube(c);
            }
        }
    }

    /**********************************************************
     * findCube
     * @param id
     * @return the cube with this id, or null
     ***********************************************************/

    public Cube findCube(String id) {
        for (Cube c : cubes) {
            if (c.getDeviceId().equalsIgnoreCase(id)) {
                return c;
            }
        }
        return null;
    }

    /**********************************************************
     * Get all cubes
     ***********************************************************/

    public ArrayList<Cube> getCubes() {
        return cubes;
    }

    public void updateFavoriteCube(Cube cube) throws Exception {

        Cube existingCube = null;
        int requestCount = 0;
        // The count covers non-empty cubes still waiting for an answer, and only while listening.
        // It is taken before this cube's markSynced below, so the cube being updated counts if it
        // was pending.
        for(Cube c: getCubes()) {
            if (c==null) {
                continue;
            }
            if(c.getDeviceId().equalsIgnoreCase(cube.getDeviceId())){
                existingCube = c;
            }
            if (c.isDeviceIdEmpty() == false) {
                if (listening && c.isRequestPending()) {
                    requestCount++;
                }
            }
        }
        if (requestCount==0) {
            if (listening) {
                if (listener != null) {
                    // listening is turned off after the notice, so later updates send nothing
                    // until setListener is called again.
                    listener.onCubesChanged();
                    listening = false;
                }
            }
        }
        if( existingCube != null ) {
            // Marks the updated cube as favorite only when its id matches FAVORITE_CUBE_ID,
            // ignoring case.
            String favorite = AppSettings.getInstance().getString("FAVORITE_CUBE_ID");
            existingCube.setName(cube.getName());
            existingCube.setPassword(cube.getPassword());
            existingCube.setVisible(cube.isVisible());
            // isOffline() is false for an empty id, whatever the offline flag holds.
            existingCube.setOffline(cube.isOffline());
            existingCube.setTemperature(cube.getTemperature());
            existingCube.setPressure(cube.getPressure());
            existingCube.setTimestamp(cube.getTimestamp());
            existingCube.setUsername(cube.getUsername());
            // Clears the pending flag and records the sync time.
            existingCube.markSynced();
            if(existingCube.getDeviceId().equalsIgnoreCase(favorite)) {
                existingCube.setFavorite(true);
            } else {
                existingCube.setFavorite(false);
            }
        }
    }

    public void updateCube(Cube cube) throws Exception {

        Cube existingCube = null;
        for(Cube c: getCubes()) {
            if (c==null) {
                continue;
            }
            // The loop does not stop on a match, so with duplicate ids the last match is the one
            // updated.
            if(c.getDeviceId().equalsIgnoreCase(cube.getDeviceId())){
                existingCube = c;
            }
        }
        if( existingCube != null ) {
            existingCube.setName(cube.getName());
            existingCube.setPassword(cube.getPassword());
            existingCube.setVisible(cube.isVisible());
            existingCube.setOffline(cube.isOffline());
            existingCube.setTemperature(cube.getTemperature());
            existingCube.setPressure(cube.getPressure());
            existingCube.setTimestamp(cube.getTimestamp());
            existingCube.setUsername(cube.getUsername());
            existingCube.markSynced();
        }
        // Unlike updateFavoriteCube, this notifies on every call whenever a listener is set,
        // whatever the listening flag holds.
        if (listener != null) {
            listener.onCubesChanged();
            listening = false;
        }
    }

    /**********************************************************
     * @param id
     * Removes the cube and saves the list of ids
     ***********************************************************/

    public void removeCube(String id) {

        Cube c = null;
        Iterator<Cube> i = cubes.iterator();
        while(i.hasNext()) {
            c = i.next();
            if (c.getDeviceId().equalsIgnoreCase(id)) {
                break;
            }
            // Reset on each miss, so after the loop c is the first cube matching the id ignoring
            // case, or null.
            c = null;
        }
        if(c!=null) {
            cubes.remove(c);
            // The ids are saved only when a cube was actually removed.
            AppSettings.getInstance().setString("DEVICE_ID_LIST", getCubeIdsString());
        }

    }
}
