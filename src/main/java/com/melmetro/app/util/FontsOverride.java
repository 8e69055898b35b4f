/*
 * Replaces one of Typeface's static typeface fields with a font loaded from the app's assets.
 * setDefaultFont starts a SetFontTask, which decodes the asset on a background thread. In
 * onPostExecute the task then writes the result into the named static field through reflection;
 * until then the field keeps its previous value.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import java.lang.reflect.Field;

public final class FontsOverride {

    public static void setDefaultFont(Context context,
            String staticTypefaceFieldName, String fontAssetName) {
        SetFontTask setFontTask = new SetFontTask(context, staticTypefaceFieldName, fontAssetName);
        // AsyncTask.execute must be called on the main thread, so setDefaultFont carries the same
        // requirement.
        setFontTask.execute();
    }

    protected static void replaceFont(String staticTypefaceFieldName,
            Typeface newTypeface) {
        try {
            final Field StaticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            StaticField.setAccessible(true);
            // The target is null because the field is static. A missing field name or blocked
            // access is only printed, and the field is left unchanged.
            StaticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class SetFontTask extends AsyncTask<Object, Object, Typeface> {

        private Context context;
        private String staticTypefaceFieldName;
        private String fontAssetName;

        public SetFontTask(Context context, String staticTypefaceFieldName,
                String fontAssetName) {
            super();
            this.context = context;
            this.staticTypefaceFieldName = staticTypefaceFieldName;
            this.fontAssetName = fontAssetName;
        }

        @Override
        protected Typeface doInBackground(Object... params) {
            // Runs on a background thread; the context is used only to reach its asset manager.
            return Typeface.createFromAsset(context.getAssets(), fontAssetName);
        }

        @Override
        protected void onPostExecute(Typeface regular) {
              replaceFont(staticTypefaceFieldName, regular);
        }

    }
}
