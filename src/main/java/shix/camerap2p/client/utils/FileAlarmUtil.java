package shix.camerap2p.client.utils;

import android.os.Handler;

import com.zaltatec.ipc.BridgeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import shix.camerap2p.client.mode.AlarmLogVo;

/**
 * Reads an alarm log downloaded from the camera into BridgeService.alarmLogVos, then tells the
 * handler (1132). One event a line: "eventType,type,name" (type 0: no picture).
 */
public class FileAlarmUtil {

    public static void getAlarmLogInfo(String filePath, Handler handler, String did) {
        // The list is emptied first, so a missing or unreadable file leaves it empty and the
        // handler is still told.
        BridgeService.alarmLogVos.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(",");
                // Lines with fewer than three fields, blank ones included, are skipped; fields
                // after the third are ignored.
                if (fields.length < 3) {
                    continue;
                }
                AlarmLogVo vo = new AlarmLogVo();
                vo.setEventType(Integer.parseInt(fields[0].trim()));
                vo.setType(Integer.parseInt(fields[1].trim()));
                vo.setName(fields[2].trim());
                // A picture already on the phone (saved as did_name).
                vo.setExists(new File(Constant.FACE_SAMPLE_PATH + did + "_" + vo.getName()).length() > 0);
                BridgeService.alarmLogVos.add(vo);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Sent on every path, after success or failure.
        handler.sendEmptyMessage(1132);
    }
}
