package com.fennovik.koca.core.context;

/**
 * 系统关键业务功能加载实现接口
 * <p>
 * AppLoader
 * </p>
 *
 */
public interface AppLoader {
    /**
     * 加载顺序号，越小调用越早
     * <p>
     * 需要设置为确定的值。
     * 应用启动阶段各个AppLoader的执行顺序按照AppLoader.getOrder() 的值的大小递增执行，系统不同的AppLoader 不应有相同的Order 值。
     * </p>
     *
     * @return 顺序号越小调用越早
     */
    int getOrder();


    /** 规定从小到大的顺序 **/
    int STANDARD_ORDER = 0;

    /***
     * 执行该接口的load接口
     */
    void load();

}
