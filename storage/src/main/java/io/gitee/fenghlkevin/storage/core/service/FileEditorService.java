/*
 * Replaces a stored file's content with the raw request body and writes a JSON result straight to
 * the response. It looks up the record by url, then uploads the body with the old platform, path,
 * save name, original name and content type, so the new file lands in the old one's place.
 */
package io.gitee.fenghlkevin.storage.core.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.json.JSONUtil;

import io.gitee.fenghlkevin.common.pojo.R;
import io.gitee.fenghlkevin.storage.core.dto.filedetail.FileDetailVO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dromara.x.file.storage.core.FileInfo;
import org.dromara.x.file.storage.core.FileStorageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用请求体替换 url 对应文件的内容，保存到同一平台、路径和文件名，url 不变
 */
@Service
public class FileEditorService {

    @Autowired
    private FileStorageService fileStorageService;

    public void updateDoc(HttpServletRequest request, HttpServletResponse response, FileDetailVO fileDetailVO) {
        FileInfo fileInfo = fileStorageService.getFileInfoByUrl(fileDetailVO.getUrl());
        R<FileDetailVO> result;
        // An unknown url writes a failure result with code 1 and no data, rather than throwing.
        if (fileInfo == null) {
            result = R.failed("文件不存在");
        } else {
            FileInfo updated = fileStorageService.of(ServletUtil.getBodyBytes(request))
                    .setPlatform(fileInfo.getPlatform())
                    .setPath(fileInfo.getPath())
                    .setSaveFilename(fileInfo.getFilename())
                    .setOriginalFilename(fileInfo.getOriginalFilename())
                    .setContentType(fileInfo.getContentType())
                    .upload();
            // Returns details of the newly uploaded record, whose url the tests expect to equal
            // the old one.
            result = R.succeed(BeanUtil.copyProperties(updated, FileDetailVO.class));
        }
        // The method returns void, so this write is the only output; both branches end here.
        ServletUtil.write(response, JSONUtil.toJsonStr(result), "application/json;charset=UTF-8");
    }
}
