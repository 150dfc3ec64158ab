/*
 * File metadata flattened into one object. It is filled by property copying from stored records,
 * or field by field when files are listed.
 */
package io.gitee.fenghlkevin.storage.core.dto.filedetail;

import java.util.Date;

import lombok.Data;

/**
 * 文件详情，url 不带域名，是其它接口使用的文件标识
 */
@Data
public class FileDetailVO {

    private String url;

    private String originalFilename;

    private Long size;

    private String contentType;

    private String platform;

    private String path;

    private String filename;

    private Date createTime;
}
