package app.ads.convert;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import n7.c_2;
import t7.g_2;

@Instrumented
public class Migration1To2 extends c_2 {
    public Migration1To2(){
        super(1, 2);
    }

    @Override
    public void a(@NonNull g_2 database) {
        // Every column is NOT NULL, so an insert that leaves out any value is rejected.
        String createVideoMetaData = "CREATE TABLE IF NOT EXISTS `VideoMetaData` (`adId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `kicksToGrant` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`adId`))";
        // The Object cast lets the instanceof check compile; only a real SQLiteDatabase is routed
        // through the New Relic wrapper.
        if(!((Object) database instanceof SQLiteDatabase)){
            database.a1(createVideoMetaData);
        }else{
            SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, createVideoMetaData);
        }
    }
}
