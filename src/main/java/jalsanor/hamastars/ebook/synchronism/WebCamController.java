package jalsanor.hamastars.ebook.synchronism;

/**
 * Main keeps a static slot of this type for the webcam part. The webcam window itself is
 * WebCamView, held in GlobalSetting.webCamView and opened or closed by Controller; no member of
 * this class is used.
 */
public class WebCamController {
}
