// Stand-in for the phone's push service and its client library, which are not in the project: as the app
// starts, the service gives this install a token, which the app keeps in Constant.PUSH_TOKEN and announces
// with PushBean on EventBus (the main screen then registers the online cameras for push).
package push;

import com.heart.base.EventBean.PushBean;
import com.heart.base.utils.Constant;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

public final class PushService {
    private PushService() {
    }

    /** Gives the app a new token, as the push service does when the app starts; returns it. */
    public static String start() {
        String token = UUID.randomUUID().toString().replace("-", "");
        Constant.PUSH_TOKEN = token;
        EventBus.getDefault().post(new PushBean(token));
        return token;
    }
}
