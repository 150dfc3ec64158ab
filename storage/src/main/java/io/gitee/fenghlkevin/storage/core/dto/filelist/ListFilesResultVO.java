/*
 * Listing of one path: folder names as plain strings and files as detail objects, with the
 * platform and path the listing reported.
 */
package io.gitee.fenghlkevin.storage.core.dto.filelist;

import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;

import java.util.List;

import lombok.Data;

/**
 * 路径下的文件夹名称与文件
 */
@Data
public class ListFilesResultVO {

    private String platform;

    private String path;

    private List<String> dirList;

    private List<FileDetailVO> fileList;
}
