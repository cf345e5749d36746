package com.dranotix.presence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.Collections;

/**
 * Shows the secure entry token as a PDF417 barcode on a white background, with a subtitle centred
 * below it. A null or empty token shows only the subtitle.
 */
public class SecureEntryView extends View {

    private final Paint barcodePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect barcodeBounds = new Rect();

    private Bitmap barcode;
    private String subtitle = "";

    public SecureEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No filtering, so the modules stay sharp when scaled up.
        barcodePaint.setFilterBitmap(false);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setToken(String token) {
        barcode = null;
        if (token != null && !token.isEmpty()) {
            try {
                // Width and height 0 keep the encoder's own module size; onDraw scales it.
                BitMatrix matrix = new PDF417Writer().encode(token, BarcodeFormat.PDF_417, 0, 0,
                        Collections.singletonMap(EncodeHintType.MARGIN, 0));
                barcode = toBitmap(matrix);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    public void setPdf417Subtitle(String subtitle) {
        this.subtitle = subtitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // The subtitle takes one line at the bottom; an empty one takes no space.
        float textHeight = subtitle.isEmpty() ? 0 : textPaint.getFontSpacing();
        float barcodeBottom = bottom - textHeight;

        if (barcode != null && right > left && barcodeBottom > top) {
            // Scaled evenly to fit the space above the subtitle, centred horizontally.
            float scale = Math.min((right - left) / (float) barcode.getWidth(),
                    (barcodeBottom - top) / barcode.getHeight());
            int width = (int) (barcode.getWidth() * scale);
            int height = (int) (barcode.getHeight() * scale);
            int x = left + (right - left - width) / 2;
            barcodeBounds.set(x, top, x + width, top + height);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(barcode, null, barcodeBounds, barcodePaint);
            barcodeBottom = top + height;
        } else {
            barcodeBottom = top;
        }

        if (!subtitle.isEmpty()) {
            canvas.drawText(subtitle, (left + right) / 2f, barcodeBottom - textPaint.ascent(),
                    textPaint);
        }
    }

    /**
     * One pixel per module: black where the matrix is set, white elsewhere.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
