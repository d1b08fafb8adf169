/*
 * Gives every screen the same colours and images through static ints, nearly all resource ids
 * taken from R when the class loads. They are public and not final, so a caller can swap one at
 * run time and any later reader gets the new value.
 */
package object.p2pipcam.content;

import licon.camerap2p.client.R;

/**
 * The app's style: colour and image resource ids (Color_MainTop is an ARGB value).
 */
public class StyleCommon {
    /**
     * Starts at 0. Nothing in this class reads it, so changing it alone switches no resource.
     */
    public static int COM_STYLE = 0;

    public static int Color_All_Backgroud = R.color.color_all_backgroud;
    public static int Color_All_Top_Bg = R.color.color_all_top_bg;
    public static int Color_All_Top_StatuBar_Bg = R.color.color_all_top_statubar_bg;
    public static int Color_All_Top_Title = R.color.color_all_top_title;
    public static int Color_All_Button_Text = R.color.color_all_button_text;
    public static int STYLE_ALL_BACK_Textcolor = R.color.style_all_back_textcolor;
    public static int Color_All_Buttom_Bg = R.color.color_all_buttom_bg;
    public static int Color_All_AddShow_Text = R.color.color_all_addshow_text;
    public static int Color_Menu_Press = R.color.color_menu_press;
    public static int Color_Menu_Normal = R.color.color_menu_normal;
    /**
     * Unlike the other Color_ fields, this holds a fully opaque colour value itself, not a
     * resource id, so it must go where a colour is expected and not to a resource lookup.
     */
    public static int Color_MainTop = 0xFF1E88E5;

    public static int IMG_Menu_Camera = R.drawable.menu_camera;
    public static int IMG_Menu_Camera_Press = R.drawable.menu_camera_pressed;
    public static int IMG_Menu_Alarm = R.drawable.menu_alarm;
    public static int IMG_Menu_Alarm_Press = R.drawable.menu_alarm_pressed;
    public static int IMG_Menu_Pic = R.drawable.menu_pic;
    public static int IMG_Menu_Pic_Press = R.drawable.menu_pic_pressed;
    public static int IMG_Menu_Video = R.drawable.menu_video;
    public static int IMG_Menu_Video_Press = R.drawable.menu_video_pressed;
    public static int IMG_Menu_About = R.drawable.menu_about;
    public static int IMG_Menu_Aboud_Press = R.drawable.menu_about_pressed;
}
