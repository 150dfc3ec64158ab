package io.gitee.fenghlkevin.garden.dto;

/**
 * Read-only view of a tour group: id, name, visit limit and dissolved state.
 */
public interface TourGroup {

    public String getId();

    /**
     * 获取游览团名称
     *
     * @return 游览团名称
     */
    String getName();

    /**
     * 获取游览团最大限额（即当前游览团最大容纳人数）
     *
     * @return 最大限额
     */
    Integer getVisitLimit();

    /**
     * 获取当前游览团是否已被解散
     *
     * @return true 游览团已被解散 false 游览团可访问
     */
    Boolean dissolved();
}
