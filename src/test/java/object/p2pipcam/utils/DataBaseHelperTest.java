/*
 * Robolectric tests of DataBaseHelper's camera table, alarm log and picture/video table, run
 * through the shared singleton. Each test writes rows through the helper and reads them back
 * through its query cursors, always closing each cursor. The checks cover which rows each query
 * selects, their order, and the boolean results of update and delete. These results are what
 * StartActivity, BridgeService, PlayBackActivity and FragmentPicture rely on.
 */
package object.p2pipcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper helper;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        helper = DataBaseHelper.getInstance(app);
        // getInstance must hand back the same object for the same context.
        assertSame(helper, DataBaseHelper.getInstance(app));
    }

    // Reads fetchAllCameras as StartActivity and BridgeService do: columns 1..4 = name, did, user, pwd.
    private String cameras() {
        // Builds "name,did,user,pwd;" per row, so the comparison checks row order as well as
        // content. Column 0 is not read.
        StringBuilder sb = new StringBuilder();
        Cursor c = helper.fetchAllCameras();
        while (c.moveToNext()) {
            sb.append(c.getString(1)).append(',').append(c.getString(2)).append(',')
                    .append(c.getString(3)).append(',').append(c.getString(4)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void camerasCreateUpdateDelete() {
        // An empty table gives an empty string.
        assertEquals("", cameras());
        assertTrue(helper.createCamera("Door", "AAA-1", "admin", "admin"));
        assertTrue(helper.createCamera("Yard", "BBB-2", "admin", "pw"));
        assertEquals("Door,AAA-1,admin,admin;Yard,BBB-2,admin,pw;", cameras());

        // Update finds the row by the old did and may change the did itself; the row keeps its place.
        assertTrue(helper.updateCamera("AAA-1", "Gate", "CCC-3", "root", "secret"));
        assertEquals("Gate,CCC-3,root,secret;Yard,BBB-2,admin,pw;", cameras());
        // The old did no longer exists after the rename, so the update returns false.
        assertFalse(helper.updateCamera("AAA-1", "x", "y", "z", "w"));

        // Did is matched exactly (case-sensitive); an unknown did deletes nothing.
        assertFalse(helper.deleteCamera("bbb-2"));
        assertTrue(helper.deleteCamera("BBB-2"));
        // A second delete of the same did finds no row and returns false.
        assertFalse(helper.deleteCamera("BBB-2"));
        assertEquals("Gate,CCC-3,root,secret;", cameras());
    }

    @Test
    public void alarmLogIsKeptPerCameraNewestFirst() {
        // Rows for two cameras are interleaved, to show that the query filters by did.
        assertTrue(helper.insertAlarmLogToDB("AAA-1", "motion", "2024-01-02 03:04:05"));
        assertTrue(helper.insertAlarmLogToDB("BBB-2", "gpio", "2024-01-02 03:04:06"));
        assertTrue(helper.insertAlarmLogToDB("AAA-1", "gpio", "2024-01-02 03:05:00"));

        Cursor c = helper.queryAllAlarmLog("AAA-1");
        // Only AAA-1's two rows come back.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The row shown first is both the last inserted and the one with the later time.
        assertEquals("gpio", c.getString(c.getColumnIndex("content")));
        assertEquals("2024-01-02 03:05:00", c.getString(c.getColumnIndex("time")));
        c.moveToNext();
        assertEquals("motion", c.getString(c.getColumnIndex("content")));
        c.close();

        // A did with no alarms gives an empty cursor.
        c = helper.queryAllAlarmLog("CCC-3");
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void picturesByCameraDateAndType() {
        // Two pictures and one video for AAA-1 in the same minute, plus one picture for BBB-2.
        helper.createVideoOrPic("AAA-1", "/pic/2024-01-02_03_04_=AAA-1!1_.jpg", "picture", "2024-01-02_03_04");
        helper.createVideoOrPic("AAA-1", "/pic/2024-01-02_03_04_=AAA-1!2_.jpg", "picture", "2024-01-02_03_04");
        helper.createVideoOrPic("AAA-1", "/video/AAA-1!1.mp4", "video", "2024-01-02_03_04");
        helper.createVideoOrPic("BBB-2", "/pic/2024-01-02_03_05_=BBB-2!1_.jpg", "picture", "2024-01-02_03_05");

        // queryAllPicture: this camera's pictures only, with a "filepath" column.
        Cursor c = helper.queryAllPicture("AAA-1");
        // The video and BBB-2's picture are excluded.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("/pic/2024-01-02_03_04_=AAA-1!1_.jpg", c.getString(c.getColumnIndex("filepath")));
        c.close();

        // PlayBackActivity numbers a new snapshot by the count of this camera's pictures in the minute.
        c = helper.queryVideoOrPictureByDate("AAA-1", "2024-01-02_03_04", "picture");
        // The query filters on did, date string and type together, so a different minute gives 0.
        assertEquals(2, c.getCount());
        c.close();
        c = helper.queryVideoOrPictureByDate("AAA-1", "2024-01-02_03_05", "picture");
        assertEquals(0, c.getCount());
        c.close();

        // FragmentPicture drops the row of a missing file.
        assertTrue(helper.deleteVideoOrPicture("AAA-1", "/pic/2024-01-02_03_04_=AAA-1!1_.jpg", "picture"));
        // The row is already gone, so the second delete returns false.
        assertFalse(helper.deleteVideoOrPicture("AAA-1", "/pic/2024-01-02_03_04_=AAA-1!1_.jpg", "picture"));
        // A matching path with the wrong type deletes nothing.
        assertFalse(helper.deleteVideoOrPicture("AAA-1", "/video/AAA-1!1.mp4", "picture"));
        c = helper.queryAllPicture("AAA-1");
        assertEquals(1, c.getCount());
        c.close();
    }
}
