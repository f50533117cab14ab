/*
 * Static helpers that turn server values into display text: second counts into clock strings,
 * timestamps into date fields, formatted dates or weekday names, and numbers into strings. Numbers
 * get a precision chosen by size or are scaled to 万, 亿 or 万亿. Timestamp methods accept seconds or
 * milliseconds: any value below 10,000,000,000 is taken as seconds and multiplied by 1000. Methods
 * that take number strings parse them quietly, so unparsable text is handled as 0.
 */
package com.alvavia.cointrade.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时间
 */
public class DateAndTimeUtil {
    /**
     * 传入的是秒数
     * 转化为时分秒显示
     * @return
     */
    public static String getShowAudioLengthTimePoint(int timePoint){
        // 3725 seconds gives 1, 2 and 5, shown as "01:02:05". Below 3600 the hours are
        // dropped, so 125 shows "02:05".
        int hour=timePoint/3600;
        int minute=timePoint/60%60;
        int second=timePoint%60;

        String resultStr=null;
        if(timePoint>=3600){
            resultStr=String.format("%02d:%02d:%02d",hour,minute,second);
        }else{
            resultStr=String.format("%02d:%02d",minute,second);
        }
        return resultStr;
    }
    /**
     * 处理后台返回的内容
     * 主要是替换掉标识符
     * @param content 委托中的内容
     * @return
     */
    public static String dealwithContentSymbol(String content){
        if(TextUtils.isEmpty(content)){
            return null;
        }

        // Null or empty content returns null. Otherwise &quot; becomes a double quote, and each
        // two-character backslash-n sequence becomes a real line break.
        String contentStr=content.replace("&quot;","\"")
                .replace("\\n","\n")
                .replace("\\n\n","\n");

        return contentStr;
    }

    //从时间戳中获取时间数据
    // type 依次传入0-5：年、月、日、时、分、秒
    public static int getDateFromTimeStamp(long timeStamp,int type){
        // For example, 1,600,000,000 is below the threshold and is read as seconds, while a
        // 13-digit millisecond value passes unchanged.
        if(timeStamp<10000000000f){
            timeStamp*=1000;
        }
        int year=0;
        int month=0;
        int day=0;
        int hour=0;
        int min=0;
        int second=0;
        // Fields come from the device's default time zone. Calendar months start at 0, hence the
        // +1 below.
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(new Date(timeStamp));
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH)+1;
        day=calendar.get(Calendar.DAY_OF_MONTH);
        hour=calendar.get(Calendar.HOUR_OF_DAY);
        min=calendar.get(Calendar.MINUTE);
        second=calendar.get(Calendar.SECOND);

        int timeValue=0;

        // A type outside 0 to 5 matches no case and returns 0.
        switch (type){
            case 0:
                timeValue=year;
                break;
            case 1:
                timeValue=month;
                break;
            case 2:
                timeValue=day;
                break;
            case 3:
                timeValue=hour;
                break;
            case 4:
                timeValue=min;
                break;
            case 5:
                timeValue=second;
                break;
        }
        return timeValue;
    }

    /**
     * 超大数据的处理
     * 换算到亿或万
     * @return
     */
    public static float getSuperBigVolumeNumDataCount(double number){
        float data=0;

            // The result drops the unit, so 250,000,000 and 25,000 both return 2.5. Each branch
            // goes through getTwoDecimalPlacesStr, so negative numbers come back as 0.
            if(number>100000000){
            data=Float.parseFloat(getTwoDecimalPlacesStr(number/100000000+""));
        }
        //小于一亿 大于1万的
        else if(number>10000){
            data=Float.parseFloat(getTwoDecimalPlacesStr(number/10000+""));
        }//不大于1万的
        else{
            data=Float.parseFloat(getTwoDecimalPlacesStr(number+""));
        }

        return data;

    }

    /**
     * 后台的时间格式化
     * @param pushTime
     * @param formatStr
     * @return
     */
    public static String getDateFromTimestampAndFormat(long pushTime,String formatStr){
        // A zero timestamp or a null pattern returns null, as does an invalid pattern, whose
        // exception is caught below.
        if(pushTime==0||formatStr==null){
            return null;
        }

        String timeResult=null;
        try{
            if(pushTime<10000000000f){
                pushTime*=1000;
            }
            // Formats in the device's default time zone and locale.
            SimpleDateFormat df = new SimpleDateFormat(formatStr);
            timeResult = df.format(new Date(pushTime));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return timeResult;

    }

    //按数值大小保留小数位
    public static String getTwoDecimalPlacesStr(String numberStr) {
        double number=0;
        try{
            number=Double.parseDouble(numberStr);
        }catch (Exception e){}

        // Precision grows as the value shrinks: 0.5 gives "0.50", 0.005 gives "0.0050" and 0.00005
        // gives "0.000050". Zero, negatives and unparsable text all return "0.00". DecimalFormat
        // rounds half-even by default.
        DecimalFormat formater;
        //如果值大于0.01
        //那么就保留两位
        if(number>0.01){
            formater=new DecimalFormat("0.00");
        }//如果大于0.0001 那么保留四位
        else if(number>0.0001){
            formater=new DecimalFormat("0.0000");
        }
        else if(number>0.000001){
            formater=new DecimalFormat("0.000000");
        }else{
            return "0.00";
        }
        String numberResultStr = formater.format(number);
        return numberResultStr;
    }

    //保留六位小数
    public static String getPriceSixDecimalValueStr(String numberStr) {
        double number=0;
        // Six decimals by default, and values over 100 switch to two: 1.5 gives "1.500000" and
        // 123.456 gives "123.46". Unparsable text formats 0 as "0.000000".
        DecimalFormat formater=new DecimalFormat("0.000000");
        try{
            number=Double.parseDouble(numberStr);
            //价格大于100 则保留两位
            if(number>100){
                formater=new DecimalFormat("0.00");
            }
        }catch (Exception e){}

        String numberResultStr = formater.format(number);
        return numberResultStr;
    }

    //按数值大小保留小数位 以百分比显示
    public static String getPercentTwoDecimalValueStr(String numberStr) {
        double number=0;
        try{
            number=Double.parseDouble(numberStr);
        }catch (Exception e){}

        // The value is scaled to percent before precision is chosen, so 0.1234 gives "12.34%" and
        // 0.00002 gives "0.0020%". Unlike getTwoDecimalPlacesStr, negatives keep their sign here,
        // e.g. -0.05 gives "-5.00%".
        number=100*number;


        DecimalFormat formater;
        //如果值大于0.01
        //那么就保留两位
        if(number>0.01){
            formater=new DecimalFormat("0.00");
        }//如果大于0.0001 那么保留四位
        else if(number>0.0001){
            formater=new DecimalFormat("0.0000");
        }
        else if(number>0.000001){
            formater=new DecimalFormat("0.000000");
        }else{
            formater=new DecimalFormat("0.00");
        }
        String numberResultStr = formater.format(number);
        return numberResultStr+"%";
    }

    /**
     * 大数字以万文为单位
     * @param bigNumberSttr
     * @return
     */
    public static String getBigDataTwoDecimalValueStr(String bigNumberSttr) {
        // Thresholds are 10,000 for 万, 100,000,000 for 亿 and 1,000,000,000,000 for 万亿.
        double fullForTenThousand=10000;
        double fullOfOneHundredMillion=10000*10000;
        //一万亿
        double fullOfMaxOneHundredMillion=10000*100000000f;

        double bigNumber=0;
        try{
            bigNumber=Double.parseDouble(bigNumberSttr);
        }catch (Exception e){}

        DecimalFormat formater=new DecimalFormat("0.00");
        String numberResultStr="0";

        // Zero, including unparsable input, returns "0" without decimals.
        if(bigNumber==0){
            numberResultStr="0";
            return numberResultStr;
        }

        //最大 处理
        if(bigNumber>fullOfMaxOneHundredMillion){
            bigNumber=bigNumber/fullOfMaxOneHundredMillion;
            numberResultStr=formater.format(bigNumber)+"万亿";
            return numberResultStr;
        }// 大于一千万 按亿显示
        else if(bigNumber>10000000){
            // The 亿 branch starts at ten million but divides by one hundred million, so 50,000,000
            // gives "0.50亿". 25,000 reaches the 万 branch and gives "2.50万".
            bigNumber=bigNumber/fullOfOneHundredMillion;
            numberResultStr=formater.format(bigNumber)+"亿";
            return numberResultStr;
        }
        else if(bigNumber>fullForTenThousand){
            bigNumber=bigNumber/fullForTenThousand;
            numberResultStr=formater.format(bigNumber)+"万";
            return numberResultStr;
        }
        else if(bigNumber>0){
            numberResultStr=formater.format(bigNumber);
            return numberResultStr;
        }else if(bigNumber<-fullOfMaxOneHundredMillion){
            // Negative values mirror the positive scales and keep the sign, e.g. -25,000 gives
            // "-2.50万".
            bigNumber=bigNumber/fullOfMaxOneHundredMillion;
            numberResultStr=formater.format(bigNumber)+"万亿";
            return numberResultStr;
        }
        else if(bigNumber<-10000000){
            bigNumber=bigNumber/fullOfOneHundredMillion;
            numberResultStr=formater.format(bigNumber)+"亿";
            return numberResultStr;
        }
        else if(bigNumber<-10000){
            bigNumber=bigNumber/fullForTenThousand;
            numberResultStr=formater.format(bigNumber)+"万";
            return numberResultStr;
        }
        else{
            // Values from -10,000 up to below zero skip the formatter and print as the raw double,
            // e.g. -12.5 gives "-12.5".
            numberResultStr=bigNumber+"";
            return numberResultStr;
        }
    }

    /**
     * 一周内的星期数
     * @param timeStamp
     * @return
     */

    public static String getDayWeekFromTime(long timeStamp){
        Calendar calendar= Calendar.getInstance();
        if(timeStamp<10000000000f){
            timeStamp*=1000;
        }
        calendar.setTime(new Date(timeStamp));

        //Calendar 从周日数起 周日是1 周一是2 周二是3 周三是4 周四是5 周5是6 周六是7
        int dayWeekIntValue=calendar.get(Calendar.DAY_OF_WEEK);

        String dayWeekDesc=null;

        // Calendar.DAY_OF_WEEK is always 1 to 7, so one case always matches and the result is
        // never null.
        switch (dayWeekIntValue){
            case 1:
                dayWeekDesc="星期日";
                break;
            case 2:
                dayWeekDesc="星期一";
                break;
            case 3:
                dayWeekDesc="星期二";
                break;
            case 4:
                dayWeekDesc="星期三";
                break;
            case 5:
                dayWeekDesc="星期四";
                break;
            case 6:
                dayWeekDesc="星期五";
                break;
            case 7:
                dayWeekDesc="星期六";
                break;
        }

        return dayWeekDesc;

    }


}
