package com.alritro.meap.core.common;

import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

/**
 * 常量定义类
 * 
 * 
 */
public class Constants {

	/** 行分隔符 */
	public static final String LINE_SEPARATOR = System.getProperty(
			"line.separator");

	/** 文件路径分隔符 */
	public static final String FILE_PATH_SEPARATOR = System
			.getProperty("path.separator");

	/** 映射符 */
	public static final String MAPPER_SEPARATOR = ":";

	/** 路径分隔符 */
	public static final String PATH_SEPARATOR = "/";

	/** 默认协议 */
	public static final String DEFAULT_PROTOCOL = "socket";

	/** 默认版本 */
	public static final String DEFAULT_VERSION = "0.0.0";

	/** 默认分类 */
	public static final String DEFAULT_CATEGORY = "providers";

	/** 服务提供方类型分类 */
	public static final String PROVIDERS_CATEGORY = "providers";

	/** 服务消费方类型分类 */
	public static final String CONSUMERS_CATEGORY = "consumers";

	/** 路由规则配置类型分类 */
	public static final String ROUTERS_CATEGORY = "routers";

	/** 动态配置分组 */
	public static final String CONFIGURATORS_CATEGORY = "configurators";

	/** 分类键 */
	public static final String CATEGORY_KEY = "category";

	/** 接受连接数键 */
	public static final String ACCEPTS_KEY = "accepts";

	/** 健康检查键 */
	public static final String CHECK_KEY = "check";

	/** 服务接口键 */
	public static final String INTERFACE_KEY = "interface";

	/** 服务方法键 */
	public static final String METHODS_KEY = "methods";

	/** 方法键 */
	public static final String METHOD_KEY = "method";

	/** 方法重试次数键 */
	public static final String METHOD_RETRIES_KEY = "method.retries";

	/** 方法重试排除异常键 */
	public static final String METHOD_RETRY_EXCPTS = "method.retry.excpts";

	/** 服务路径键 */
	public static final String PATH_KEY = "path";

	/** 服务分组键 */
	public static final String GROUP_KEY = "group";

	/** 服务版本键 */
	public static final String VERSION_KEY = "version";

	/** 异步调用键 */
	public static final String ASYNC_KEY = "async";

	/** 超时时间键 */
	public static final String TIMEOUT_KEY = "timeout";

	/** 建立连接超时时间键 */
	public static final String CONNECT_TIMEOUT_KEY = "connect.timeout";

	/** 序列化键 */
	public static final String SERIALIZATION_KEY = "serialization";

	/** 单一化策略结果过滤键 */
	public static final String MERGER_KEY = "merger";

	/** TOKEN键 */
	public static final String TOKEN_KEY = "token";

	/** 重试次数 */
	public static final String RETRIES_KEY = "retries";

	/** 负载均衡键 */
	public static final String LOADBALANCE_KEY = "loadbalance";

	/** 连接数键 */
	public static final String CONNECTIONS_KEY = "connections";

	/** 会话超时键 */
	public static final String SESSION_TIMEOUT_KEY = "session";

	/** 负载大小键 */
	public static final String PAYLOAD_KEY = "payload";

	/** 仅请求只读通道方法集合 */
	public static final String SENT_KEY = "channel.readonly.sent";

	/** 请求到只读事件键 */
	public static final String CHANNEL_READONLYEVENT_SENT_KEY = "channel.readonly.sent";

	/** 发送到只读事件键 */
	public static final String CHANNEL_SEND_READONLYEVENT_KEY = "channel.readonly.send";

	/** 事件方法存储键 */
	public static final String CHANNEL_CALLBACK_KEY = "channel.callback.invokers.key";

	/** 服务方法调用数键 */
	public static final String EXECUTES_KEY = "executes";

	/** 方法调用TPS键 */
	public static final String TPS_LIMIT_RATE_KEY = "tps";

	/** TPS间隔时间键 */
	public static final String TPS_LIMIT_INTERVAL_KEY = "tps.interval";

	/** 客户端键 */
	public static final String CLIENT_KEY = "client";

	/** 服务端键 */
	public static final String SERVER_KEY = "server";

	/** 是否使用服务端 */
	public static final String IS_SERVER_KEY = "isserver";

	/** 编解码器键 */
	public static final String CODEC_KEY = "codec";

	/** 性能检测键 */
	public static final String MONITOR_KEY = "monitor";

	/** 分叉数键 */
	public static final String FORKS_KEY = "forks";

	/** 服务提供方权重键 */
	public static final String WEIGHT_KEY = "weight";

	/** 服务提供方预热键 */
	public static final String WARMUP_KEY = "warmup";

	/** 线程池类型键 */
	public static final String THREADPOOL_KEY = "threadpool";

	/** 线程数键 */
	public static final String THREADS_KEY = "threads";

	/** 线程请求队列数键 */
	public static final String QUEUES_KEY = "queues";

	/**
	 * 核心线程数键
	 */
	public static final String CORE_THREADS_KEY = "corethreads";

	/**
	 * 通信I/O线程数键
	 */
	public static final String IO_THREADS_KEY = "iothreads";

	/**
	 * 分发器键
	 */
	public static final String DISPATCHER_KEY = "dispatcher";

	/** 网络传输方式键 */
	public static final String TRANSPORTER_KEY = "transporter";

	/** 消息交换层键 */
	public static final String EXCHANGER_KEY = "exchanger";

	/** 动态全局配置键 */
	public static final String DYNAMIC_KEY = "dynamic";

	/** 禁用键 */
	public static final String DISABLED_KEY = "disabled";

	/** 启用键 */
	public static final String ENABLED_KEY = "enabled";

	/** 服务提供方名 */
	public static final String PROVIDER_NAME = "provider.name";

	/** 规则键 */
	public static final String RULE_KEY = "rule";

	/** 运行时键 */
	public static final String RUNTIME_KEY = "runtime";

	/** 线程池名 */
	public static final String THREAD_NAME_KEY = "threadname";

	/** 线程池状态键 */
	public static final String ALIVE_KEY = "alive";

	/** 作用域键 */
	public static final String SCOPE_KEY = "scope";

	/** 作用域标记：本地 */
	public static final String SCOPE_LOCAL = "local";

	/** 作用域标记：远程 */
	public static final String SCOPE_REMOTE = "remote";

	/** 作用域标记：无 */
	public static final String SCOPE_NONE = "none";

	/** 时间戳键 */
	public static final String TIMESTAMP_KEY = "timestamp";

	/** 缓冲区键 */
	public static final String BUFFER_KEY = "buffer";

	/** 是否保持连接 */
	public static final String KEEP_ALIVE = "keepAlive";

	/** 流量限制 */
	public static final String FLOW_LIMIT = "flowLimit";

	/** 设置连接超时 */
	public static final String CONNECT_TIMEOUT = "connectTimeout";

	/** 同步调用超时 */
	public static final String SYNC_INVOKE_TIMEOUT = "syncInvokeTimeout";

	/** 握手超时 */
	public static final String HANDSHAKE_TIMEOUT = "handshakeTimeout";

	/** 地址重用 */
	public static final String REUSE_ADDRESS = "reuseAddress";

	/** 分发器最大线程数 */
	public static final String MAX_THREAD_NUM_OF_DISPATCHER = "maxThreadNumOfDispatcher";

	/** 每组通道数 */
	public static final String CHANNEL_NUM_PER_GROUP = "channelNumPerGroup";

	/** 设置读取空闲时间 */
	public static final String READ_IDLE_TIME = "readIdleTime";

	/** 设置写入空闲时间 */
	public static final String WRITE_IDLE_TIME = "writeIdleTime";

	/** 是否发送重新连接请求 */
	public static final String SEND_RECONNECT_KEY = "send.reconnect";

	/** 重新连接时间间隔 */
	public static final String RECONNECT_INTERVAL = "reconnectInterval";

	/** 远程通道心跳检查键 */
	public static final String HEARTBEAT_KEY = "heartbeat";

	/** 远程通道心跳超时键 */
	public static final String HEARTBEAT_TIMEOUT_KEY = HEARTBEAT_KEY
			+ "." + Constants.TIMEOUT_KEY;

	/** 逗号分隔符 */
	public static final String COMMA_SEPARATOR = ",";

	/** 代理类型键 */
	public static final String PROXY_KEY = "proxy";

	/** 注册键 */
	public static final String REGISTER_KEY = "register";

	/** 订阅服务键 */
	public static final String SUBSCRIBE_KEY = "subscribe";

	/** 暴露服务键 */
	public static final String EXPORT_KEY = "export";

	/** 引用服务键 */
	public static final String REFER_KEY = "refer";

	/** 注册中心重试周期键 */
	public static final String REGISTRY_RETRY_PERIOD_KEY = "retry.period";

	/** 服务注册文件保存同步键 */
	public static final String REGISTRY_FILESAVE_SYNC_KEY = "save.file";

	/** 远程服务引用重连等待时间键 */
	public static final String REGISTRY_RECONNECT_PERIOD_KEY = "reconnect.period";

	/** 默认空协议键 */
	public static final String EMPTY_PROTOCOL = "empty";

	/** 缺省协议标识 */
	public static final Object ABSENT_PROTOCOL = "absent";

	/** 服务暴露监听键 */
	public static final String EXPORTER_LISTENER_KEY = "exporter.listener";

	/** 服务引用监听键 */
	public static final String INVOKER_LISTENER_KEY = "invoker.listener";

	/** 方法采用mock键 */
	public static final String INVOCATION_NEED_MOCK = "invocation.need.mock";

	/** 默认键前缀 */
	public static final String DEFAULT_KEY_PREFIX = "default.";

	/** 消费方标识键 */
	public static final String PID_KEY = "pid";

	/** 优先级键 */
	public static final String PRIORITY_KEY = "priority";

	/** 编码 */
	public static final String ENCODING = "UTF-8";

	/** 默认路由协议 */
	public static final String ROUTE_PROTOCOL = "route";

	/** 默认容错键 */
	public static final String CLUSTER_KEY = "cluster";

	/** 容错入口 */
	public static final String CLUSTER_AVAILABLE_CHECK_KEY = "cluster.availablecheck";

	/** 容错模式键 */
	public static final String CLUSTER_STICKY_KEY = "sticky";

	/** 返回键 */
	public static final String RETURN_KEY = "return";

	/** 返回前缀 */
	public static final String RETURN_PREFIX = "return ";

	/** 抛出前缀 */
	public static final String THROW_PREFIX = "throw";

	/** 强制标签键 */
	public static final String FORCE_KEY = "force";

	/** 强制前缀 */
	public static final String FORCE_PREFIX = "force:";

	/** 删除标签前缀 */
	public static final String REMOVE_VALUE_PREFIX = "-";

	/** 简单事件分发键 */
	public static final String STUB_EVENT_KEY = "socket.stub.event";

	/** 简单事件分发方法键 */
	public static final String STUB_EVENT_METHODS_KEY = "socket.stub.event.methods";

	/** 回调实例限制键 */
	public static final String CALLBACK_INSTANCES_LIMIT_KEY = "callbacks";

	/** 连接回调方法键 */
	public static final String ON_CONNECT_KEY = "onconnect";

	/** 断开连接回调方法键 */
	public static final String ON_DISCONNECT_KEY = "ondisconnect";

	/** 保持回调参数 */
	public static final String HOLD_CALLBACK_PARAM = "holdCallbackParam";

	/** 异步回应异常键 */
	public static final String ON_THROW_METHOD_KEY = "onthrow.method";

	/** 实例异常键 */
	public static final String ON_THROW_INSTANCE_KEY = "onthrow.instance";

	/** 调用回调方法键 */
	public static final String ON_INVOKE_METHOD_KEY = "oninvoke.method";

	/** 调用回调实例键 */
	public static final String ON_INVOKE_INSTANCE_KEY = "oninvoke.instance";

	/** 异步回应方法键 */
	public static final String ON_RETURN_METHOD_KEY = "onreturn.method";

	/** 异步回应实例键 */
	public static final String ON_RETURN_INSTANCE_KEY = "onreturn.instance";

	/** 连接队列告警大小键 */
	public static final String CONNECT_QUEUE_WARNING_SIZE = "connect.queue.warning.size";

	/** 连接队列容量键 */
	public static final String CONNECT_QUEUE_CAPACITY = "connect.queue.capacity";

	/** 本地存根后缀键 */
	public static final String LOCAL_SUFFIX = "local";

	/** 正常服务调用统计键 */
	public static final String OPEN_SERVICE_INVOKE_STATISTIC = "openServiceInvokeStatistic";

	/** 自动配置编号 */
	public static final String AUTO_ATTACH_INVOCATIONID_KEY = "invocationid.autoattach";

	/** 请求方法方法键 */
	public static final String $INVOKE = "$invoke";

	/** 增量更新分隔符 */
	public static final String METHOD_SPLIT = ",";

	/** 延时等待注册表回调参数 */
	public static final String IS_CALLBACK_SERVICE = "is_callback_service";

	/** 服务提供方相关属性分隔 */
	public static final String SPC_KEY = "spc";

	/** 获取服务回调注册表参数 */
	public static final String CALLBACK_SERVICE_KEY = "callback.service.instid";

	/** 服务提供方增量更新相关参数 */
	public static final String SPC_METHODS = SPC_KEY + ".methods";

	/** 获取服务回调接口参数 */
	public static final String CALLBACK_SERVICE_PROXY_KEY = "callback.service.proxy";
	/** 服务调用模板内部接口 */
	public static final String GENERIC_KEY = "generic";
	/** 回调参数处理标志 */
	public static final String KEY_CURRENT_CHANNEL_FUTURE = "CURRENT_CHANNEL_FUTURE";
	/** 请求类分隔符 */
	public static final String CLASS_PATH_SEPARATOR = ".";
	/** 供应方标识 */
	public static final String SUPPLIER = "supplier";
	/** 服务消费方标识 */
	public static final String CONSUMER_PROTOCOL = "consumer";
	/** 服务提供方标识 */
	public static final String PROVIDER_PROTOCOL = "provider";
	/** 注册服务标识 */
	public static final String REGISTRY_PROTOCOL = "registry";
	/** 本地节点标识 */
	public static final String LOCAL_PROTOCOL = "injvm";
	/** 订阅服务标识 */
	public static final String SUBSCRIBE = "subscribe";
	/** 取消订阅服务标识 */
	public static final String UNSUBSCRIBE = "unsubscribe";
	/** 消费方标识 */
	public static final String CONSUMER = "consumer";
	/** 提供方标识 */
	public static final String PROVIDER = "provider";
	/** 服务注册动作 */
	public static final String REGISTER = "register";
	/** 取消服务注册动作 */
	public static final String UNREGISTER = "unregister";
	/** 服务消费方标识 */
	public static final String CONSUMER_SIDE = "consumer";
	/** 服务提供方标识 */
	public static final String PROVIDER_SIDE = "provider";
	/** 默认序列化方式 */
	public static final String DEFAULT_REMOTING_SERIALIZATION = "hessian2";
	/** 原生Java序列化 */
	public static final String GENERIC_SERIALIZATION_NATIVE_JAVA = "nativejava";
	/** 默认序列化方式 */
	public static final String GENERIC_SERIALIZATION_DEFAULT = "true";
	/** 默认脚本类型 */
	public static final String DEFAULT_SCRIPT_TYPE_KEY = "javascript";
	/** Socket默认版本 */
	public static final String SOCKET_VERSION_KEY = "socket";
	/** 默认管理协议 */
	public static final String ADMIN_PROTOCOL = "admin";
	/** MEAP版本键 */
	public static final String MEAP_VERSION_KEY = "AlriTro-MEAP";
	/** 默认计数 */
	public static final String COUNT_PROTOCOL = "count";
	/** 参考过滤 */
	public static final String REFERENCE_FILTER_KEY = "reference.filter";
	/** 服务过滤 */
	public static final String SERVICE_FILTER_KEY = "service.filter";
	/** 重连键 */
	public static final String RECONNECT_KEY = "reconnect";
	/** 生命周期器关闭超时 */
	public static final String SHUTDOWN_TIMEOUT_KEY = "shutdown.timeout";
	/** 服务关闭，等待器关闭命令 */
	public static final String SHUTDOWN_WAIT_KEY = "service.shutdown.wait";
	/** 服务关闭，等待秒数 */
	public static final String SHUTDOWN_WAIT_SECONDS_KEY = "service.shutdown.wait.seconds";
	/** 生命周期器超时时间 */
	public static final int DEFAULT_SHUTDOWN_TIMEOUT = 1000 * 60 * 15;
	
	/** 默认队列数 */
	public static final int DEFAULT_QUEUES = 0;

	/** 在远程通道内发送的请求线程数 */
	public static final int DEFAULT_THREADS = 200;

	/** 基于远程通道的心跳机制的最大时间间隔（60秒）  */
	public static final int DEFAULT_HEARTBEAT = 60000;

	/** 默认权重 */
	public static final int DEFAULT_WEIGHT = 100;

	/** 默认预热时间(600秒) */
	public static final int DEFAULT_WARMUP = 10 * 60 * 1000;

	/** 默认重试次数 */
	public static final int DEFAULT_RETRIES = 2;

	/** 默认超时时间(30秒) */
	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	/** 基于远程通道默认的Socket连接时间(3秒) */
	public static final int DEFAULT_CONNECT_TIMEOUT = 3000;

	/** 异步同时请求基于远程通道最大连接数标记 */
	public static final int DEFAULT_PAYLOAD = 0;

	/** 基于远程通道的单条消息默认缓存容量(8K) */
	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	/** 基于远程通道的单条消息最大缓存容量(16K) */
	public static final int MAX_BUFFER_SIZE = 16 * 1024;

	/** 最小缓存容量(1K) */
	public static final int MIN_BUFFER_SIZE = 1 * 1024;

	/** 远程服务协议类型默认端口(10616) */
	public static final int DEFAULT_PORT = 10616;

	/** 远程服务安全通道默认断开间隔时间 */
	public static final int DEFAULT_SERVER_SHUTDOWN_TIMEOUT = 1000 * 10;

	/** 默认线程池类型 */
	public static final String DEFAULT_THREADPOOL = "limited";

	/** 默认I/O线程数(处理器数加一) */
	public static final int DEFAULT_IO_THREADS = Runtime.getRuntime()
			.availableProcessors() + 1;

	/** 远程服务类型标记 */
	public static final String DEFAULT_REMOTING_SERVER = "netty";

	/** 远程服务调用接口名称标记 */
	public static final String ANYHOST_KEY = "anyhost";

	/** 远程服务调用接口IP地址标记 */
	public static final String ANYHOST_VALUE = "0.0.0.0";

	/** 默认线程池标识 */
	public static final String DEFAULT_THREAD_NAME = "default.thread";

	/** 默认连接间隔时间(2秒) */
	public static final int DEFAULT_RECONNECT_PERIOD = 2000;

	/** 默认国际化资源前缀 */
	public static final String DEFAULT_LOCALE_PREFIX = "i18n/messages";

	/** 本地服务国际化配置路径 */
	public static final String LOCALE_PATH_KEY = "locale.path.prefix";

	/** 缓存键 */
	public static final String CACHE_KEY = "cache";

	/** 文件键 */
	public static final String FILE_KEY = "file";

	/** 默认注册表类型标记 */
	public static final String DEFAULT_DIRECTORY = "alritro";

	/** 默认配置文件名 */
	public static final String DEFAULT_MEAP_PROPERTIES = "meap.properties";

	/** 配置文件属性远程通道规则标识 */
	public static final String MEAP_PROPERTIES_KEY = "meap.properties.file";

	/** 默认注册中心 */
	public static final String DEFAULT_REGISTRY = "alritro";

	/** 默认消息交换层 */
	public static final String DEFAULT_EXCHANGER = "header";

	/** DES_KEY */
	public static final String DES_KEY = "3des";

	/** RSA_KEY */
	public static final String RSA_KEY = "rsa";

	/** 失败前缀 */
	public static final String FAIL_PREFIX = "fail";

	/** DEFAULT_CLIENT_THREADPOOL */
	public static final String DEFAULT_CLIENT_THREADPOOL = "cached";

	/** CLASSIFIER_KEY */
	public static final String CLASSIFIER_KEY = "classifier";

	/** ID_KEY */
	public static final String ID_KEY = "id";

	/** ACTIVES_KEY */
	public static final String ACTIVES_KEY = "actives";

	/** DEFAULT_KEY */
	public static final String DEFAULT_KEY = "default";

	/** JSON_KEY */
	public static final String JSON_KEY = "json";

	/** PROMPT */
	public static final String PROMPT_KEY = "prompt";

	/** 默认连接队列告警大小 */
	public static final int DEFAULT_CONNECT_QUEUE_WARNING_SIZE = 1000;

	/** 默认延迟连接初始状态 */
	public static final boolean DEFAULT_LAZY_CONNECT_INITIAL_STATE = true;

	/** MOCK_KEY */
	public static final String MOCK_KEY = "mock";

	/** 服务输出键 */
	public static final String OUTPUT_KEY = "output";

	/** 服务定义键 */
	public static final String INPUT_KEY = "input";

	/** SSL */
	public static final String SSL_KEY = "ssl";

	/** 备份键 */
	public static final String BACKUP_KEY = "backup";

	/** 超时时间 */
	public static final int DEFAULT_IDLE_TIMEOUT = 10 * 60 * 1000;

	/** 延迟连接键 */
	public static final String LAZY_CONNECT_KEY = "lazy";

	/** 覆盖协议 */
	public static final String OVERRIDE_PROTOCOL = "override";

	/** 建立连接动作 */
	public static final String LAZY_CONNECT_INITIAL_STATE_KEY = "connect.lazy.initial.state";

	/** 正常时间内服务开关 */
	public static final boolean DEFAULT_STUB_EVENT = false;

	/** CHANNEL_ATTRIBUTE_READONLY_KEY */
	public static final String CHANNEL_ATTRIBUTE_READONLY_KEY = "channel.readonly";

	/** 默认会话超时时间(60秒) */
	public static final int DEFAULT_SESSION_TIMEOUT = 60 * 1000;

	/** 默认TPS限制间隔 */
	public static final long DEFAULT_TPS_LIMIT_INTERVAL = 60 * 1000L;

	/** 远程通道参数标识 */
	public static final String EXECUTOR_SERVICE_COMPONENT_KEY = ExecutorService.class
			.getName();

	/** 是否在IO线程解码键 */
	public static final String DECODE_IN_IO_THREAD_KEY = "decode.in.io";

	/** 任意值 */
	public static final String ANY_VALUE = "*";

	/** 应用键 */
	public static final String APPLICATION_KEY = "application";

	/** 当前版本 */
	public static final String CURRENT_VERSION = "1.0";

	/** 默认接受连接数 */
	public static final int DEFAULT_ACCEPTS = 0;

	/** 默认存活时间 */
	public static final int DEFAULT_ALIVE = 60000;

	/** 默认回调实例数 */
	public static final int DEFAULT_CALLBACK_INSTANCES = 1;

	/** 默认核心线程数 */
	public static final int DEFAULT_CORE_THREADS = 0;

	/** 默认分叉数 */
	public static final int DEFAULT_FORKS = 2;

	/** 默认HTTP客户端 */
	public static final String DEFAULT_HTTP_CLIENT = "jdk";

	/** 默认负载均衡 */
	public static final String DEFAULT_LOADBALANCE = "random";

	/** 默认提示符 */
	public static final String DEFAULT_PROMPT = "MEAP >";

	/** 默认注册中心重连周期 */
	public static final int DEFAULT_REGISTRY_RECONNECT_PERIOD = 3000;

	/** 默认注册中心重试周期 */
	public static final int DEFAULT_REGISTRY_RETRY_PERIOD = 5000;

	/** 默认远程客户端类型 */
	public static final String DEFAULT_REMOTING_CLIENT = "netty";

	/** 已废弃键 */
	public static final String DEPRECATED_KEY = "deprecated";

	/** 事件执行器队列容量 */
	public static final String EVENT_EXECUTOR_QUEUE_CAPACITY = "eventExecutorQueueCapacity";

	/** 隐藏键前缀 */
	public static final String HIDE_KEY_PREFIX = ".";

	/** HTML键 */
	public static final String HTML_KEY = "html";

	/** 空闲超时键 */
	public static final String IDLE_TIMEOUT_KEY = "idle.timeout";

	/** 本机键 */
	public static final String LOCALHOST_KEY = "localhost";

	/** 锁键 */
	public static final String LOCK_KEY = "lock";

	/** mock协议 */
	public static final String MOCK_PROTOCOL = "mock";

	/** 位置键 */
	public static final String POS_KEY = "pos";

	/** 协议键 */
	public static final String PROTOCOL_KEY = "protocol";

	/** 注册中心键 */
	public static final String REGISTRY_KEY = "registry";

	/** 路由键 */
	public static final String ROUTER_KEY = "router";

	/** 调用端键 */
	public static final String SIDE_KEY = "side";

	/** SPI键 */
	public static final String SPI_KEY = "spi";

	/** Spring SPI键 */
	public static final String SPRING_SPI_KEY = "spring";

	/** TCP无延迟 */
	public static final String TCP_NO_DELAY = "tcpNoDelay";

	/** 流量超限时的超时 */
	public static final String TIMEOUT_WHEN_FLOW_EXCEEDED = "timeoutWhenFlowExceeded";

	/** 类型键 */
	public static final String TYPE_KEY = "type";

	/** 逗号分割模式 */
	public static final Pattern COMMA_SPLIT_PATTERN = Pattern.compile("\\s*[,]+\\s*");

	/** 默认容错可用性检查 */
	public static final Boolean DEFAULT_CLUSTER_AVAILABLE_CHECK = true;

	/** 默认容错粘滞 */
	public static final Boolean DEFAULT_CLUSTER_STICKY = false;

	/** 默认在IO线程解码 */
	public static final Boolean DEFAULT_DECODE_IN_IO_THREAD = true;

	/** 注册中心地址分割模式 */
	public static final Pattern REGISTRY_SPLIT_PATTERN = Pattern.compile("\\s*[|;]+\\s*");

	/** 分号分割模式 */
	public static final Pattern SEMICOLON_SPLIT_PATTERN = Pattern.compile("\\s*[;]+\\s*");

}
