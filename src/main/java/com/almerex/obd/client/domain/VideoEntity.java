package com.almerex.obd.client.domain;

/**
 * Mutable record with public fields and no checks; defaults are 0 and null.
 */
public class VideoEntity {

    // 文件id
    public int ID;

    // 文件名
    public String title;

    // 时长
    public int duration;

    // 大小
    public int size;

    // 路径
    public String filePath;

}
