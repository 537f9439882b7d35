package com.bytedance.news.common.service.manager;

/**
 * Marker for services that ServiceManager hands out.
 */
public interface IService {
}
