package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for PDFView of the outside library com.joanzapata.pdfview, written from its callers.
 * It is not a renderer: load() reads the asset and shows a placeholder naming the file and its
 * page count (or its size when the pages cannot be counted).
 */
public class PDFView extends FrameLayout {
    /** A page object; "/Type /Pages" (the page tree) does not match. */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final TextView placeholderTv;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholderTv = new TextView(context);
        placeholderTv.setGravity(Gravity.CENTER);
        addView(placeholderTv, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the configuration of a document from the app's assets.
     */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Opens the asset and shows the placeholder for it.
         */
        public void load() {
            byte[] bytes;
            String text;
            try {
                bytes = read(getContext().getAssets().open(assetName));
                // Latin-1 keeps one char per byte, so the PDF keywords can be searched as text.
                text = new String(bytes, "ISO-8859-1");
            } catch (IOException e) {
                placeholderTv.setText("无法打开 " + assetName);
                return;
            }
            Matcher matcher = PAGE.matcher(text);
            int pages = 0;
            while (matcher.find()) {
                pages++;
            }
            placeholderTv.setText(assetName + "\n"
                    + (pages > 0 ? pages + " 页" : bytes.length + " 字节"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
