package com.elravo.sdk.iso;

import com.elravo.api.IAdCommonParamProvider;
import com.elravo.api.RequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReflectCallTest {

    @Test
    public void typesComeFromTheDescriptor() {
        // The parameter type comes from the descriptor, so a null argument still selects
        // valueOf(Object).
        assertEquals("null", ReflectCall.invokeStatic(new Object[]{null}, "java.lang.String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"));
        // The method is looked up on the class named in the call, here the List interface.
        assertEquals(true, ReflectCall.invokeMethod(new ArrayList<>(Arrays.asList(1, 2)), new Object[]{2}, "java.util.List", "contains", "(Ljava/lang/Object;)Z"));
        // Nested classes are named with $, and the field type is given as a descriptor.
        Object method = ReflectCall.getStaticField("com.elravo.api.IAdCommonParamProvider$AppCommonParamsMethod", "GET_AUTO_TEST_LOG_UPLOAD_SWITCH", "Lcom/elravo/api/IAdCommonParamProvider$AppCommonParamsMethod;");
        assertEquals(IAdCommonParamProvider.AppCommonParamsMethod.GET_AUTO_TEST_LOG_UPLOAD_SWITCH.toString(),
                ReflectCall.invokeObject(method, new Object[0], "com.elravo.api.IAdCommonParamProvider$AppCommonParamsMethod", "toString", "()Ljava/lang/String;"));

        // ()V names the no-argument constructor.
        RequestInfo info = (RequestInfo) ReflectCall.newInstance(new Object[0], "com.elravo.api.RequestInfo", "()V");
        ReflectCall.setField(info, true, "com.elravo.api.RequestInfo", "enableBindViewPost");
        assertEquals(true, ReflectCall.getField(info, "com.elravo.api.RequestInfo", "enableBindViewPost", "Z"));
    }

    @Test
    public void failuresGiveNullOrThePrimitiveDefault() {
        // A null target gives false for a Z return instead of throwing.
        assertEquals(false, ReflectCall.invokeBoolean(null, new Object[0], "com.elravo.api.delegate.ISdkDebugDelegator", "isDebugEnable", "()Z"));
        assertEquals(0, ReflectCall.invokeStatic(new Object[0], "com.elravo.Missing", "count", "()I"));
        assertEquals(false, ReflectCall.getField(null, "com.elravo.api.RequestInfo", "enableBindViewPost", "Z"));
        // Object types give null on failure.
        assertNull(ReflectCall.getFieldValue(null, "com.elravo.api.RequestInfo", "appParams", "Ljava/util/Map;"));
        assertNull(ReflectCall.newInstance(new Object[0], "com.elravo.Missing", "()V"));
    }
}
