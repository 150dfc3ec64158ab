/*
 * Spring AOP aspect that links ticket check-in and check-out to methods annotated with
 * GardenCheckIn or GardenCheckOut. Each advice scans the intercepted call's arguments for the
 * first GoVisitDto and passes its ticket to GardenTicketService: check-in runs before the method
 * body and check-out runs after it. A service failure, or a call with no GoVisitDto argument, is
 * rethrown as a RuntimeException, so a failed check-in stops the annotated method from running.
 */
package io.gitee.fenghlkevin.garden.aop;

import io.gitee.fenghlkevin.garden.dto.GoVisitDto;
import io.gitee.fenghlkevin.garden.service.GardenTicketService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Title: GardenCheckAspect
 * @Description 花园 入场券 签入/签出 切面
 **/
@Aspect
@Component
public class GardenCheckAspect {

    @Autowired
    private GardenTicketService gardenTicketService;
    
    /**
     * The advice annotations refer to the pointcuts by these strings, so renaming a pointcut
     * method means changing its string too.
     */
    private static final String METHOD_NAME_CHECK_IN= "GardenCheckInMethods()";
    private static final String METHOD_NAME_CHECK_OUT= "GardenCheckOutMethods()";

    @Pointcut("@annotation(io.gitee.fenghlkevin.garden.aop.GardenCheckIn)")
    public void GardenCheckInMethods() {}

    @Pointcut("@annotation(io.gitee.fenghlkevin.garden.aop.GardenCheckOut)")
    public void GardenCheckOutMethods() {}

    @Before(value = GardenCheckAspect.METHOD_NAME_CHECK_IN)
    public void checkInBeforeMethod(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        boolean isGoVisitDto = false;
        for (Object arg : args) {
            if (arg instanceof GoVisitDto) {
                isGoVisitDto = true;
                GoVisitDto goVisitDto = (GoVisitDto) arg;
                try {
                    gardenTicketService.checkInTicket(goVisitDto.getTicketDto());
                } catch (Exception e) {
                    throw new RuntimeException("Annotation GardenCheckIn CheckInError.", e);
                }
                // Only the first GoVisitDto argument has its ticket checked in; any later ones are
                // ignored.
                break;
            }
        }
        if (!isGoVisitDto) {
            throw new RuntimeException("Annotation GardenCheckIn need Param :[GoVisitDto].");
        }
    }

    @After(value = GardenCheckAspect.METHOD_NAME_CHECK_OUT)
    public void checkOutAfterMethod(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        boolean isGoVisitDto = false;
        for (Object arg : args) {
            if (arg instanceof GoVisitDto) {
                isGoVisitDto = true;
                GoVisitDto goVisitDto = (GoVisitDto) arg;
                try {
                    gardenTicketService.checkOutTicket(goVisitDto.getTicketDto());
                } catch (Exception e) {
                    throw new RuntimeException("Annotation GardenCheckOut CheckOutError.", e);
                }
                break;
            }
        }
        if (!isGoVisitDto) {
            // This is reached after the annotated method has already run, so the exception reports
            // the missing argument but cannot prevent the call.
            throw new RuntimeException("Annotation GardenCheckOut need Param :[GoVisitDto].");
        }
    }
}
