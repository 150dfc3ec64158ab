/*
 * Keeps upload records in a concurrent map keyed by url, so the storage service can find and
 * delete files by url within one running process. Save and update both overwrite the entry for
 * that url. The records live only in memory, so they are gone after a restart.
 */
package io.gitee.fenghlkevin.storage.core.recorder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dromara.x.file.storage.core.FileInfo;
import org.dromara.x.file.storage.core.recorder.FileRecorder;
import org.dromara.x.file.storage.core.upload.FilePartInfo;
import org.springframework.stereotype.Component;

/**
 * 文件记录保存在内存中，按 url 查找、删除文件；分片上传不使用记录
 */
@Component
public class MemoryFileRecorder implements FileRecorder {

    private final Map<String, FileInfo> records = new ConcurrentHashMap<>();

    @Override
    public boolean save(FileInfo fileInfo) {
        // A second save for the same url replaces the earlier record.
        records.put(fileInfo.getUrl(), fileInfo);
        return true;
    }

    @Override
    public void update(FileInfo fileInfo) {
        records.put(fileInfo.getUrl(), fileInfo);
    }

    @Override
    public FileInfo getByUrl(String url) {
        return records.get(url);
    }

    @Override
    public boolean delete(String url) {
        // Returns whether a record existed, so deleting an unknown url gives false.
        return records.remove(url) != null;
    }

    @Override
    public void saveFilePart(FilePartInfo filePartInfo) {
    }

    @Override
    public void deleteFilePartByUploadId(String uploadId) {
    }
}
