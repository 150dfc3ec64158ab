/*
 * Lists one directory level of a storage platform and converts the library's result into the
 * project's listing objects. Each filter is set only when it is not null. A null leaves that
 * setting at the library's default, while an empty string is passed through as given.
 */
package io.gitee.fenghlkevin.storage.core.service;

import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;
import io.gitee.fenghlkevin.storage.core.dto.filelist.ListFilesResultVO;

import java.util.stream.Collectors;

import org.dromara.x.file.storage.core.FileStorageService;
import org.dromara.x.file.storage.core.get.ListFilesResult;
import org.dromara.x.file.storage.core.get.RemoteDirInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 列出路径下的文件夹与文件；platform 为空时使用默认存储平台
 */
@Service
public class FileReadService {

    @Autowired
    private FileStorageService fileStorageService;

    public ListFilesResultVO getFileList(String platform, String path, String filenamePrefix) {
        ListFilesResult result = fileStorageService.listFiles()
                .setPlatform(platform != null, platform)
                .setPath(path != null, path)
                .setFilenamePrefix(filenamePrefix != null, filenamePrefix)
                .listFiles();
        ListFilesResultVO listFilesResultVO = new ListFilesResultVO();
        // Platform and path are taken from the result rather than the arguments, so the caller
        // sees what the library reports it used.
        listFilesResultVO.setPlatform(result.getPlatform());
        listFilesResultVO.setPath(result.getPath());
        // Folders are reduced to their names; the tests expect a folder docs in the root listing.
        listFilesResultVO.setDirList(result.getDirList().stream().map(RemoteDirInfo::getName).collect(Collectors.toList()));
        // Each file is copied field by field. originalFilename is never set here, so listed files
        // leave it null.
        listFilesResultVO.setFileList(result.getFileList().stream().map(remoteFileInfo -> {
            FileDetailVO fileDetailVO = new FileDetailVO();
            fileDetailVO.setUrl(remoteFileInfo.getUrl());
            fileDetailVO.setFilename(remoteFileInfo.getFilename());
            fileDetailVO.setSize(remoteFileInfo.getSize());
            fileDetailVO.setContentType(remoteFileInfo.getContentType());
            fileDetailVO.setPlatform(remoteFileInfo.getPlatform());
            fileDetailVO.setPath(remoteFileInfo.getPath());
            // createTime is filled from the remote last-modified time, not from a creation time.
            fileDetailVO.setCreateTime(remoteFileInfo.getLastModified());
            return fileDetailVO;
        }).collect(Collectors.toList()));
        return listFilesResultVO;
    }
}
