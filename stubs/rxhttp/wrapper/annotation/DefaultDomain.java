/*
 * Stand-in for RxHttp's @DefaultDomain (rxhttp), not served by the registries reached here: marks
 * the constant that relative request paths resolve against.
 */
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultDomain {
}
