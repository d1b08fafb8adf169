package object.p2pipcam.content;

/**
 * Static and never saved, so the flag is false again in every new process.
 */
public class ContentCommon {
    // Vibrate briefly on every tap when true.
    public static boolean ISVISI = false;
}
