/*
 * Builds a path from decoded parts around the current process id and reads only the file's first
 * line; any exception prints a trace and gives null.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import app.common.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 读取以当前进程号构成路径的文件
 */
public class PidFileReader {
    
    /**
     * 读取并返回以当前进程号构成路径的文件的首行
     * @return 去除首尾空白的首行内容，如果读取失败则返回null
     */
    public static String readPidFile() {
        try {
            // 构建文件路径
            String filePath = StringDecoder.decode("", "") + 
                                android.os.Process.myPid() + 
                                StringDecoder.decode("", "");
            
            File file = new File(filePath);
            
            // 读取文件首行
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String firstLine = reader.readLine();
            reader.close();
            
            // An empty file makes readLine return null, which is passed on unchanged rather than
            // trimmed.
            return firstLine != null ? firstLine.trim() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
