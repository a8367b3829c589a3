package kd.ebg.aqap.common.utils;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Gives the Spring beans of the kd.ebg packages; the context is built on first use. */
public final class SpringContextUtil {

    private static volatile AnnotationConfigApplicationContext context;

    private SpringContextUtil() {
    }

    public static <T> T getBean(Class<T> type) {
        AnnotationConfigApplicationContext ctx = context;
        if (ctx == null) {
            synchronized (SpringContextUtil.class) {
                if (context == null) {
                    context = new AnnotationConfigApplicationContext("kd.ebg");
                }
                ctx = context;
            }
        }
        return ctx.getBean(type);
    }
}
