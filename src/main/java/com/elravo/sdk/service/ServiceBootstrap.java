package com.elravo.sdk.service;

import com.elravo.api.IDynamicRenderService;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.api.delegate.ISdkDebugDelegator;
import com.elravo.api.delegate.ISdkTaskExecuter;
import com.elravo.logger.util.RunLog;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.iso.ReflectCall;
import com.elravo.sdk.util.ReflectUtil;

import java.lang.reflect.Constructor;

/**
 * 服务启动器
 */
public class ServiceBootstrap {
    private static IDynamicRenderService renderService;
    private static ExtResService extResService;
    private static RuleEngineService ruleEngineService;
    private static DefaultService defaultService;

    /**
     * Each step catches its own errors, so one failing service does not stop the ones after it.
     */
    public static void initServices() {
        loadDynamicPlugin();
        initExtResService();
        initRuleEngineService();
        initDefaultService();
        initDebugger();
    }

    /**
     * true loads the class through the SDK class loader, false through this class's own loader.
     * The class needs a no-arg constructor, which may be private. Returns null on any failure.
     */
    private static Object createInstance(boolean shouldFindClassInClassLoader, String className) {
        try {
            Class<?> aClass = null;
            if (shouldFindClassInClassLoader) {
                aClass = (Class<?>) ReflectCall.invokeInterfaceMethod(AdEngine.getSdkClassLoader(), new Object[]{className}, "com.elravo.remote.ISdkClassLoader",
                        "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
            } else {
                aClass = ServiceBootstrap.class.getClassLoader().loadClass(className);
            }
            if (aClass != null) {
                Constructor<?> declaredConstructor = aClass.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                return declaredConstructor.newInstance();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    private static void loadDynamicPlugin() {
        try {
            // The host-bundled render service is set up first, so one exists while the plugin
            // loads asynchronously. On a successful load it is replaced by the plugin's class.
            initRenderService(false);

            SdkLoadPluginInput input = (SdkLoadPluginInput) ReflectCall.newInstance(new Object[0], "com.elravo.api.SdkLoadPluginInput", "()V");
            ReflectCall.setField(input, true, "com.elravo.api.SdkLoadPluginInput", "async");
            ReflectCall.setField(input, (ISdkTaskExecuter) ReflectCall.getStaticField("com.elravo.common.ThreadManager", "sdkTaskExecuter",
                    "Lcom/elravo/api/delegate/ISdkTaskExecuter;"), "com.elravo.api.SdkLoadPluginInput", "executer");
            ReflectCall.setField(input, "dynamic_render", "com.elravo.api.SdkLoadPluginInput", "pluginName");
            // Runs when the async load ends. On failure the built-in service stays in place.
            ReflectCall.setField(input, new ISdkClassLoader.ILoadPluginCallBack() {
                @Override
                public void onLoadFinish(boolean isSuccess) {
                    if (isSuccess) {
                        initRenderService(true);
                    }
                }
            }, "com.elravo.api.SdkLoadPluginInput", "pluginLoadNotify");
            ReflectCall.invokeVoidMethod(AdEngine.getSdkClassLoader(), new Object[]{input}, "com.elravo.remote.ISdkClassLoader",
                    "loadPlugin", "(Lcom/elravo/api/SdkLoadPluginInput;)V");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void initRenderService(boolean shouldFindClassInClassLoader) {
        Object obj = createInstance(shouldFindClassInClassLoader, "com.elravo.sdk.business.render.DynamicRenderService");
        // If the class is missing or is not an IDynamicRenderService, the previous renderService
        // is kept.
        if (obj instanceof IDynamicRenderService) {
            renderService = (IDynamicRenderService) obj;

            ReflectCall.invokeVoidMethod(renderService, new Object[]{AdEngine.getApplicationContext(), SdkBridges.getSdkBridge()},
                    "com.elravo.api.IDynamicRenderService", "init",
                    "(Landroid/content/Context;Lcom/elravo/api/ISdkBridge;)V");
        }
    }

    public static IDynamicRenderService getRenderService() {
        return renderService;
    }

    private static void initExtResService() {
        try {
            Object obj = createInstance(false, "com.elravo.sdk.business.extendres.SdkExtendResServiceImpl");
            if (obj instanceof ExtResService) {
                extResService = (ExtResService) obj;
                extResService.init();
            }
        } catch (Throwable e) {
            RunLog.e("Noah-DAI", "start ext res service error", e);
        }
    }

    private static void initRuleEngineService() {
        try {
            Object obj = createInstance(false, "com.elravo.sdk.ruleengine.impl.NoahRuleEngineServiceImpl");
            if (obj instanceof RuleEngineService) {
                ruleEngineService = (RuleEngineService) obj;
                ruleEngineService.init();
            }
        } catch (Throwable e) {
            RunLog.e("rule_engine", "start rule engine init service error", e);
        }
    }

    public static RuleEngineService getRuleEngineService() {
        return ruleEngineService;
    }

    private static void initDefaultService() {
        try {
            defaultService = new DefaultServiceImpl();
        } catch (Throwable th) {
            RunLog.e("sdk-pro", "init service error", th);
        }
    }

    public static DefaultService getDefaultService() {
        // Never returns null. Before init, or after a failed init, each call returns a new
        // instance that is not stored.
        return defaultService != null ? defaultService : new DefaultServiceImpl();
    }

    /**
     * Looked up by name, so nothing is attached when the class is absent. The delegator is
     * initialised before it is attached to SdkDebugEnvoy, which readDebugConfig queries for the
     * debug switch.
     */
    private static void initDebugger() {
        try {
            Object reflect = ReflectUtil.invokeStatic("com.elravo.sdk.dg.SdkDebugEnvoyImp", "getInstance");
            if (reflect instanceof ISdkDebugDelegator) {
                ISdkDebugDelegator sdkDebugDelegator = (ISdkDebugDelegator) reflect;
                ReflectCall.invokeVoidMethod(sdkDebugDelegator, new Object[]{AdContextHolder.getAdContext()}, "com.elravo.api.delegate.ISdkDebugDelegator",
                        "init",
                        "(Lcom/elravo/remote/ShellAdContext;)V");
                ReflectCall.invokeStaticVoid(new Object[]{sdkDebugDelegator}, "com.elravo.api.SdkDebugEnvoy", "attachDebugger",
                        "(Lcom/elravo/api/delegate/ISdkDebugDelegator;)V");
            }
        } catch (Throwable th) {
            RunLog.e("Noah-DAI", "start dai service error", th);
        }
    }
}
