// Stand-in for android-zxingLibrary (com.uuzuche.lib_zxing): a small replacement written from this app's calls.
// There is no camera: the picture to scan is the PNG file that the system property "qr.image" names.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    public static final String IMAGE_PROPERTY = "qr.image";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int layoutId = bundle == null ? -1 : bundle.getInt(CodeUtils.LAYOUT_ID, -1);
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        // With no layout id this shows an empty FrameLayout, whereas the library inflates its own
        // scanner layout with a camera preview and viewfinder.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result is handed over after the fragment has started, as a camera decode would be.
        handler.post(this::analyze);
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void analyze() {
        if (analyzeCallback == null) {
            return;
        }
        // The picture comes from the file that qr.image names rather than from camera frames, and
        // it is read once for each resume.
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap bitmap = path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        String text = bitmap == null ? null : decode(bitmap);
        if (text != null) {
            analyzeCallback.onAnalyzeSuccess(bitmap, text);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            // zxing's finder misses a few clean codes (about 1 in 500 contents); a flat picture of
            // the code alone is then read as such.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            } catch (NotFoundException notFound) {
                return null;
            }
        }
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }
}
