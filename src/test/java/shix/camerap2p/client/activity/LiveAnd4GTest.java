/*
 * Opens the live view, settings and 4G card screens from the camera list under Robolectric. setUp
 * loads two saved cameras, builds the main activity and the BridgeService it starts, and waits
 * until both rows report status 2 before any test taps a row. Each test reads the intent that a
 * tap started, checks its target, and builds that activity from it. tearDown destroys the
 * activity, then the service, and resets ShadowJniClient.
 */
package shix.camerap2p.client.activity;

import static licon.camerap2p.client.Cameras.brightest;
import static licon.camerap2p.client.Cameras.load;
import static licon.camerap2p.client.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.heart.base.utils.SharedPreferenceUtil;
import com.zaltatec.ipc.BridgeService;
import com.zaltatec.ipc.ShadowJniClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;


import card4g.Card4GServer;
import licon.camerap2p.client.R;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.view.MyLiveViewGLMonitor;
import shix.camerap2p.client.utils.Constant;

// Live view, settings and 4G screens opened from the camera list, with the saved cameras online.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveAnd4GTest {
    static final String GARDEN = "ZLTC-018734-BKXRE", HALL = "ZLTC-020915-MPWAD";

    private Application app;
    private ActivityController<NUIIPCMainActivity> main;
    private ServiceController<BridgeService> service;
    /**
     * The main screen's camera list; row indexes follow the order of the load calls in setUp.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BridgeService.setIpcamClientInterface(null); // camera lists of earlier tests
        SystemValue.arrayList.clear();
        load("Garden 4G", GARDEN, "gx7Rt2q"); // row 0, 4G
        load("Hallway", HALL, "hall4521"); // row 1
        // The main screen starts BridgeService; it is created as the phone would, then the list connects.
        main = Robolectric.buildActivity(NUIIPCMainActivity.class).create();
        service = Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        main.start().postCreate(null).resume().visible();
        list = main.get().findViewById(R.id.listviewCamera);
        // Both rows must reach status 2 before the tests tap them.
        waitFor(() -> SystemValue.arrayList.get(0).getStatus() == 2 && SystemValue.arrayList.get(1).getStatus() == 2);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        service.destroy();
        ShadowJniClient.reset();
    }

    @Test
    public void rowOpensLiveViewWithFramesAndSettings() throws Exception {
        // Tapping row 0 must start PlayActivitySport with GARDEN in the "cameraid" extra.
        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivitySport.class.getName(), play.getComponent().getClassName());
        assertEquals(GARDEN, play.getStringExtra("cameraid"));
        MyLiveViewGLMonitor monitor = Robolectric.buildActivity(PlayActivitySport.class, play).setup().get()
                .findViewById(R.id.mvg_monitor);
        waitFor(() -> brightest(monitor) > 200); // the white bar of the stand-in's frames

        list.getChildAt(0).findViewById(R.id.item_cam_setting).performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        TextView title = Robolectric.buildActivity(SettingActivity.class, setting).setup().get()
                .findViewById(R.id.hub_title);
        assertEquals("Garden 4G", title.getText().toString());
    }

    @Test
    public void fourGButtonOpensCardData() throws Exception {
        // The host returned by the card server is stored in Constant.HOST_4G before the button is
        // tapped, so the card screen queries that server.
        Constant.HOST_4G = Card4GServer.start();
        waitFor(() -> !TextUtils.isEmpty(SharedPreferenceUtil.getIpcIccId(GARDEN))); // cmd 140 answered
        // Only row 0 is a 4G camera: row 1 keeps the button hidden while row 0 shows it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_cam_4g).getVisibility());
        View button = list.getChildAt(0).findViewById(R.id.item_cam_4g);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Check4GDetailActivity.class.getName(), intent.getComponent().getClassName());
        Check4GDetailActivity card = Robolectric.buildActivity(Check4GDetailActivity.class, intent).setup().get();
        // The other fields are asserted only after the remaining data has arrived; 3072M total
        // minus 1232M used gives the 1840M waited for here.
        waitFor(() -> text(card, R.id.tv_sim_data_surplus).equals("1840M"));
        assertEquals(app.getString(R.string.operator_cmcc), text(card, R.id.tv_operator));
        assertEquals(app.getString(R.string.sim_status_1), text(card, R.id.tv_sim_state));
        assertEquals(app.getString(R.string.sim_auth_status_2), text(card, R.id.tv_sim_auth_state));
        assertEquals("3072M", text(card, R.id.tv_sim_data_total));
        assertEquals("1232M", text(card, R.id.tv_sim_data_used));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_to_recharge).getVisibility());
    }

    /**
     * Reads a TextView's current text as a String, for comparison with expected values.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
