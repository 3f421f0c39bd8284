/*
 * Reports which of three fixed packages are installed on the device, using Tools.checkApkExist.
 * isHCExist checks only the first package.
 */
package lansavan.cd.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import lansavan.cd.sdk.tools.Tools;

public class NativeEvent {
    public static boolean isHCExist(Context c){
        return Tools.checkApkExist(c,"com.norsalix.art.coloring.color.number");
    }

    public String getEnemyInstallEventContent(Context c) {
        return checkEnemyInstallInfo(c);
    }


    /**
     * Adds a digit for each installed package in a fixed order, 1 then 2 then 3. If the first and
     * third are installed the result is "13", and if none is installed it is "0".
     */
    private String checkEnemyInstallInfo(Context ctx){
        String ret="";
        if(Tools.checkApkExist(ctx,"com.norsalix.art.coloring.color.number")){
            ret+="1";
        }
        if(Tools.checkApkExist(ctx,"paint.by.number.pixel.art.coloring.drawing.puzzle")){
            ret+="2";
        }
        if(Tools.checkApkExist(ctx,"com.norsalix.art.coloring.by.number")){
            ret+="3";
        }
        if(TextUtils.isEmpty(ret)){
            ret="0";
        }
        return ret;
    }
}
