package jalsanor.hamastars.ebook.imagepicker;

/**
 * One picture of the device gallery: its file path.
 */
public class CustomGallery {
    public String sdcardPath;
}
