// Stand-in for android-pdf-viewer's PDFView (its page renderer is native): a plain view that opens the document it is given and draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private interface Source {
        InputStream open() throws IOException;
    }

    private InputStream document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openInputStream(uri));
    }

    /** Closes the open document. */
    public void recycle() {
        if (document == null) return;
        try {
            document.close();
        } catch (IOException ignored) {
        }
        document = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** Options of one load; this stand-in renders no pages, so the display options have no effect. */
    public class Configurator {
        private final Source source;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /** Opens the document; a missing or unreadable one throws IOException. */
        public void load() throws IOException {
            recycle();
            document = source.open();
        }
    }
}
