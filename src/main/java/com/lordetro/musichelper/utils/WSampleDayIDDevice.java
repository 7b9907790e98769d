/*
 * Opens an append-mode, auto-flushing PrintWriter on a file named from a base path plus today's
 * date, for example base_yyyyMMdd.log. The constructor opens it at once, and lastFileName keeps
 * the date string that was used.
 */
package com.lordetro.musichelper.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class WSampleDayIDDevice {
    public PrintWriter m_oWriter = null;

    public String fileName = "WSampleDayIDDevice";
    public String lastFileName = "";

    public WSampleDayIDDevice(String filename) {
        fileName = filename;
        createNewLog();
    }

    @Override
    public void finalize() {
        m_oWriter.flush();
        m_oWriter.close();
    }
    /**
     * 打开当天的日志文件（追加写入）
     */
    public final void createNewLog(){
        lastFileName = DateUtil.getToday("yyyyMMdd");
        try {
            // The first true appends to same-day entries, and the second flushes on each println.
            // On IOException the writer keeps its previous value.
            m_oWriter = new PrintWriter(new FileWriter(fileName + "_" + lastFileName + ".log", true),true);
        } catch (IOException ioe) {
            System.out.println("WSampleDevice IOException: will use default log WSampleDayIDDevice" + ioe.toString());
        }
    }
}
