/*
 * Scans one content HTML file for two things. It looks for a viewport meta tag and, when that tag
 * gives numeric width and height, switches the reader to fixed layout: it writes the size into the
 * content loader, sets fullScreenType to 1 and hides the text-size buttons. It then reads an
 * inline background-color from the opening body tag and returns it as an Android color int. White
 * is returned when no color is found or the file can't be read.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class EPubHtmlParser extends FrameLayout
{
    private String DEV = "EPubHtmlPaser";
    private String htmlBackgroundParse = "";
    public boolean run = true;

    public EPubHtmlParser(Context context)
    {
        super(context);
    }

    public int parseHtml(String url, EPubContentLoader contentLoader)
    {
        String parseString = "";
        int bgColor = Color.WHITE;

        htmlBackgroundParse = "";
        EPubGlobalValue.fullScreenType = 0;
        BufferedReader bufferedReader = null;
        // A non-negative result is used as an index into allPageUrlList, and that path replaces
        // url.
        int flag = EPubUtility.isFilePageUrl(url);

        try
        {
            if (flag != -1)
            {
                url = EPubReader.ePubBookProperty.getAllPageUrlList().get(flag);
            }

            FileInputStream inputStream = new FileInputStream(url);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // The bytes are decoded with the platform default charset; only the ASCII markup
            // searched below matters here.
            htmlBackgroundParse += new String(buffer);

            // The three quoting styles are tried in this order; parseString becomes everything
            // before the first match, and stays empty when there is no viewport tag.
            if (htmlBackgroundParse.contains("name=\"viewport\""))
            {
                parseString = htmlBackgroundParse.substring(0, htmlBackgroundParse.indexOf("name=\"viewport\""));
            }
            else if (htmlBackgroundParse.contains("name=viewport"))
            {
                parseString = htmlBackgroundParse.substring(0, htmlBackgroundParse.indexOf("name=viewport"));
            }
            else if (htmlBackgroundParse.contains("name='viewport'"))
            {
                parseString = htmlBackgroundParse.substring(0, htmlBackgroundParse.indexOf("name='viewport'"));
            }

            if (parseString.equals("") == false)
            {
                // The prefix and the full text share indices, so the last "<meta" in the prefix is
                // the start of the viewport tag; everything from its content attribute onward is
                // kept.
                parseString = htmlBackgroundParse.substring(parseString.lastIndexOf("<meta"));
                parseString = parseString.substring(parseString.indexOf("content="));
                // The offset of 6 skips "width="; the loop below collects the digits that follow,
                // so "width=600, height=800" gives "600".
                String widthString = parseString.substring(parseString.indexOf("width=") + 6);
                String widthNumber = "";
                int widthPostion = 0;

                while (true)
                {
                    if (Character.isDigit(widthString.charAt(widthPostion)) == true)
                    {
                        widthNumber = widthNumber + widthString.charAt(widthPostion);
                        widthPostion++;
                    }
                    else
                    {
                        break;
                    }
                }

                widthString = widthNumber;
                // The offset of 7 skips "height=", then the same digit scan runs.
                String heightString = parseString.substring(parseString.indexOf("height=") + 7);
                String heightNumber = "";
                int heightPostion = 0;

                while (true)
                {
                    if (Character.isDigit(heightString.charAt(heightPostion)) == true)
                    {
                        heightNumber = heightNumber + heightString.charAt(heightPostion);
                        heightPostion++;
                    }
                    else
                    {
                        break;
                    }
                }

                try
                {
                    // Non-numeric values such as "width=device-width" leave an empty digit string;
                    // parseInt then throws, the exception is ignored and fullScreenType stays 0,
                    // so the page uses normal layout.
                    contentLoader.webViewContentWidth = Integer.parseInt(widthString);
                    contentLoader.webViewContentHeight = Integer.parseInt(heightNumber);

                    EPubGlobalValue.fullScreenType = 1;
                }
                catch (NumberFormatException e)
                {
                }
            }

            // Fixed-layout pages can't be resized by text zoom, so both text-size buttons are
            // hidden and the toolbar is given a fixed list of location codes.
            if (EPubGlobalValue.fullScreenType != 0)
            {
                EPubReader.ePubToolBar.toolBarButton.textDecreaseButton.setVisibility(GONE);
                EPubReader.ePubToolBar.toolBarButton.textIncreaseButton.setVisibility(GONE);
                EPubReader.ePubToolBar.toolBarButton.setButtonLocation(Arrays.asList("52", "53"));
            }

            int bodyIndex = htmlBackgroundParse.indexOf("<body");
            // Reduces the text to the opening body tag only, e.g. `<body
            // style="background-color:#fff">`; with no body tag it becomes empty and no color is
            // read.
            htmlBackgroundParse = bodyIndex == -1 ? "" : htmlBackgroundParse.substring(bodyIndex, htmlBackgroundParse.indexOf(">", bodyIndex) + 1);

            if (htmlBackgroundParse.contains("background-color:"))
            {
                // 17 is the length of "background-color:"; the scan ends at the first ';', '"',
                // '\'' or '>', so " #abc;" yields "#abc" after trim.
                int bgStart = htmlBackgroundParse.indexOf("background-color:") + 17;
                int bgEnd = bgStart;

                while (";\"'>".indexOf(htmlBackgroundParse.charAt(bgEnd)) == -1)
                {
                    bgEnd++;
                }

                String bgColorString = htmlBackgroundParse.substring(bgStart, bgEnd).trim();

                DebugMessage.informationLog(DEV, "loadHtmlBackground", bgColorString);

                if (bgColorString.contains("#"))
                {
                    //16進位色碼
                    if (bgColorString.length() == 4)
                    {
                        // Expands three-digit shorthand, e.g. "#abc" becomes "#aabbcc", because
                        // Color.parseColor expects the long form.
                        bgColorString = "#" + bgColorString.charAt(1) + bgColorString.charAt(1) + bgColorString.charAt(2) + bgColorString.charAt(2) + bgColorString.charAt(3) + bgColorString.charAt(3);
                    }
                    bgColor = Color.parseColor(bgColorString);
                }
                else if (bgColorString.contains("rgba"))
                {
                    //rgba(255, 255, 255, 1)
                    bgColorString = bgColorString.substring(bgColorString.indexOf("(") + 1, bgColorString.indexOf(")"));

                    int R = Integer.parseInt(bgColorString.substring(0, bgColorString.indexOf(",")));

                    bgColorString = bgColorString.substring(bgColorString.indexOf(",") + 1);

                    int G = Integer.parseInt(bgColorString.substring(0, bgColorString.indexOf(",")).trim());

                    bgColorString = bgColorString.substring(bgColorString.indexOf(",") + 1);

                    int B = Integer.parseInt(bgColorString.substring(0, bgColorString.indexOf(",")).trim());

                    bgColor = Color.rgb(R, G, B);
                }
                else if (bgColorString.contains("rgb"))
                {
                    //rgb(255, 255, 255)
                    bgColorString = bgColorString.substring(bgColorString.indexOf("(") + 1, bgColorString.indexOf(")"));

                    int R = Integer.parseInt(bgColorString.substring(0, bgColorString.indexOf(",")));

                    bgColorString = bgColorString.substring(bgColorString.indexOf(",") + 1);

                    int G = Integer.parseInt(bgColorString.substring(0, bgColorString.indexOf(",")).trim());

                    int B = Integer.parseInt(bgColorString.substring(bgColorString.indexOf(",") + 1).trim());

                    bgColor = Color.rgb(R, G, B);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bufferedReader != null)
            {
                try {bufferedReader.close();} catch (IOException e) {};
            }
        }

        // Stays Color.WHITE on a read error, a missing body tag or no background-color.
        return bgColor;
    }
}
