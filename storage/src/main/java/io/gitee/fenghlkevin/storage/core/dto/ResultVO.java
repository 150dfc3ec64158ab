/*
 * Carries an upload's two addresses and is created through Lombok's builder.
 */
package io.gitee.fenghlkevin.storage.core.dto;

import lombok.Builder;
import lombok.Data;

/**
 * 上传结果：url 为文件标识，rawUrl 为可直接访问的地址
 */
@Data
@Builder
public class ResultVO {

    private String url;

    private String rawUrl;
}
