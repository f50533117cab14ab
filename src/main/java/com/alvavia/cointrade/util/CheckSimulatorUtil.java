/*
 * Guesses whether the app runs on a physical device from three signals: a Bluetooth adapter with a
 * name, a light sensor, and a CPU description without "intel" or "amd". checkIsTruePhone reports a
 * real phone only when none of the three checks flags the device. The sensor check reads
 * AppApplication.context, so that must be set before use.
 */
package com.alvavia.cointrade.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.alvavia.cointrade.application.AppApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 设备检测工具类
 */

public class CheckSimulatorUtil {

    /**
     * 是否真实的手机
     * @return true 是真实的，否则是模拟器
     */
   public static boolean checkIsTruePhone(){
       // The checks short-circuit in order, so the cpuinfo process is started only when Bluetooth
       // and the light sensor both look present.
       if(notHasBlueTooth() || booleannotHasLightSensorManager() || checkIsNotRealPhone()){
           return false;
       }

       return true;
   }

    // 获取设备  蓝牙功能 检测
    private static boolean notHasBlueTooth() {
        try{
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

            if(ba == null){
                return true;
            }else{
                String name = ba.getName();

                if(TextUtils.isEmpty(name)) return true;
            }
        }catch (SecurityException e1){
            // A permission refusal is read as Bluetooth being present, while any other failure
            // counts as missing.
            return false;
        }catch (Exception e){
            return true;
        }

        return false;
    }

    // 获取设备  传感器 检测
    private static boolean booleannotHasLightSensorManager() {
        SensorManager sensorManager = (SensorManager) AppApplication.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor5 = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); //光线传感器

        if (sensor5 == null) return true;

        return false;
    }

    //获取设备  CPU 厂商 检测
    private static boolean checkIsNotRealPhone() {
        // Stays empty if reading fails, and the final test treats an empty string as a real CPU.
        String cpuInfo = "";
        Process process = null;
        BufferedReader reader = null;
        try {
            String[] command = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder processBuilder = new ProcessBuilder(command);

            process = processBuilder.start();

            StringBuffer buffer = new StringBuffer();
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "utf-8"));//读取输出流
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            // Lines are joined without separators and lowercased so the vendor match ignores case.
            cpuInfo = buffer.toString().toLowerCase();
        } catch (IOException ex) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            return true;
        }
        return false;
    }
}
