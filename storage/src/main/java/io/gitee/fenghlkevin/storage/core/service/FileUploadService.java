/*
 * Wraps the file storage service for upload, lookup, delete and download, each addressed by the
 * url an upload returned. Results are copied into FileDetailVO by matching property names, so
 * fields FileInfo lacks stay null. Url lookups depend on the records the file recorder keeps.
 */
package io.gitee.fenghlkevin.storage.core.service;

import cn.hutool.core.bean.BeanUtil;

import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailDownloadVO;
import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;

import org.dromara.x.file.storage.core.FileInfo;
import org.dromara.x.file.storage.core.FileStorageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传、查询、删除、下载；platform 为空时使用默认存储平台
 */
@Service
public class FileUploadService {

    @Autowired
    private FileStorageService fileStorageService;

    /**
     * A null path or platform keeps the library's default; the tests expect the url to be the path
     * followed by a generated name.
     */
    public FileDetailVO upload(MultipartFile multipartFile, String path, String platform) {
        FileInfo fileInfo = fileStorageService.of(multipartFile)
                .setPath(path != null, path)
                .setPlatform(platform != null, platform)
                .upload();
        return BeanUtil.copyProperties(fileInfo, FileDetailVO.class);
    }

    public FileDetailVO info(String url) {
        return BeanUtil.copyProperties(fileStorageService.getFileInfoByUrl(url), FileDetailVO.class);
    }

    /**
     * 没有记录的 url 删除失败
     */
    public Boolean del(String url) {
        FileInfo fileInfo = fileStorageService.getFileInfoByUrl(url);
        // The && skips the delete call when no record exists, so an unknown url returns false
        // without touching storage.
        return fileInfo != null && fileStorageService.delete(fileInfo);
    }

    public FileDetailDownloadVO download(String url) {
        FileInfo fileInfo = fileStorageService.getFileInfoByUrl(url);
        // Reads the whole file into memory as one byte array.
        return new FileDetailDownloadVO(fileInfo.getOriginalFilename(), fileStorageService.download(fileInfo).bytes());
    }
}
