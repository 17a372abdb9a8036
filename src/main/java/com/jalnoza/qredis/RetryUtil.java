package com.jalnoza.qredis;

/**
 *  尝试执行工具类，提供无返回值和有返回的重试尝试执行
 */
public class RetryUtil {

    /**
     * 默认尝试执行次数
     */
    public static final int defaultTryCount = 3;

    /**
     * 默认尝试执行间隔，单位毫秒
     */
    public final static int defaultInterval = 1000;

    /**
     * 尝试执行无返回值传入参数.
     * <p> 注意，如果传入的函数执行成功，不会抛出异常
     * <p> 传入的函数执行失败，如果尝试次数未达到最大次数，该函数会阻塞等待尝试执行间隔后重试执行该方法，
     * <p>    如果达到最大尝试次数对给定函数的执行还是失败，则会继续向外抛出异常 {@link Exception}
     * @param action 方法对象
     * @param t 方法参数
     * @param tryCount 方法最大尝试次数
     * @param interval 方法尝试执行间隔
     * @param <T> 方法的参数类型
     * @throws Exception 如果执行失败次数达到最大尝试次数 抛出异常
     */
    public static<T> void execute(IAction<T> action, T t, int tryCount, int interval) throws Exception {
        // tryCount is the total number of attempts including the first; 0 or 1 gives a single
        // attempt. Example: tryCount 3 with interval 500 means at most 3 calls and 1000 ms of
        // sleep, since no sleep follows the last failure.
        int count = 0;
        while (true)
        {
            try{
                count++;
                action.execute(t);
                break;
            }
            catch (Exception e){
                // Only the last exception is rethrown and earlier ones are discarded. An interrupt
                // during sleep ends the retries with InterruptedException.
                if(count >= tryCount)
                    throw e;
                Thread.sleep(interval);
            }
        }
    }

    /**
     * 尝试执行无返回值传参，采用默认次数和间隔
     *
     * @param action 传入的无返回值的重试函数
     * @param t 函数的参数值
     * @param <T> 函数参数类型
     * @throws Exception 超过最大尝试次数抛出异常
     */
    public static<T> void Execute(IAction<T> action, T t) throws Exception {
        // Defaults give at most 3 attempts, 1000 ms apart.
        execute(action, t, defaultTryCount, defaultInterval);
    }

    /**
     * 尝试执行有返回值传参
     * <p> 如果方法执行成功则会返回结果
     * <p> 方法执行失败，如果没有达到最大尝试次数，方法会根据设置的间隔时间休眠一段时间，并进行再一次的尝试
     * @param fun 传入的方法名称
     * @param t 传入的方法参数值
     * @param tryCount 执行方法的最大尝试次数
     * @param interval 方法执行失败的重试间隔时间 单位毫秒
     * @param clazz  方法返回值类型，暂时未使用
     * @param <T> 传入参数的类型
     * @param <O> 方法事例的返回值结果
     * @return 返回方法的执行结果
     * @throws Exception 方法在最大尝试次数内还是出现异常
     */
    public static<T, O> O execute(IFun<T, O> fun, T t, Class<O> clazz, int tryCount, int interval) throws Exception {
        // Counts attempts the same way as the void version; a successful call returns its result
        // at once.
        int count = 0;
        while (true)
        {
            try{
                count++;
                return fun.execute(t);
            }
            catch (Exception e){
                if(count >= tryCount)
                    throw e;
                Thread.sleep(interval);
            }
        }
    }


    /**
     * 使用默认的重试次数和尝试间隔调用方法 {@link RetryUtil#execute(IFun, Object, Class, int, int)}
     * @param fun 传入的方法名称
     * @param t 传入的方法参数值
     * @param clazz  方法返回值类型
     * @param <T> 传入参数的类型
     * @param <O> 方法事例的返回值结果
     * @return 返回方法的执行结果
     * @throws Exception 方法在最大尝试次数内还是出现异常
     */
    public static <T, O> O Execute(IFun<T, O> fun, T t, Class<O> clazz) throws Exception {
        return execute(fun, t,clazz, defaultTryCount, defaultInterval);
    }

    /**
     * 无返回值参数的重试执行接口
     * @param <T> 传入函数的参数类型
     */
    public interface IAction<T>{
        /**
         * 函数执行方法
         * @param t 函数的参数
         * @throws Exception 函数执行异常
         */
        void execute(T t) throws Exception;
    }

    /**
     * 有返回值参数的重试接口
     * @param <T> 传入参数类型
     * @param <O> 返回的结果类型
     */
    public interface IFun<T, O>{
        /**
         * 传入参数
         * @param t 传入参数值
         * @return 返回执行结果
         * @throws Exception 函数执行异常
         */
        O execute(T t) throws Exception;
    }
}
