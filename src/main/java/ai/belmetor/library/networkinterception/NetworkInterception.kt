/*
 * Builds the network interception components once and hands them out to the rest of the library. A
 * single preferences-backed configuration provider is passed to almost every validator, sanitizer,
 * extractor and parser. Finished logs take this path: the processor runs them through a sanitizer
 * chain, then passes them to a dispatch hub, which fans them out to its receivers on a key-bound
 * executor. Three interceptor delegates are built: a general one, an OkHttp one and a
 * URL-connection one. They share one invalidator chain but differ in their validators and body
 * extractors. Masked header and query keys merge the built-in sensitive keys with configured keys,
 * all lowercased.
 */
package ai.belmetor.library.networkinterception

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.featuresflags.configs.ConfigsHandler
import ai.belmetor.library.internal.crossplatform.CrossPlatformRegistry
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.internal.sharedpreferences.corePrefFactory
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.model.NetworkLog
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.config.NetworkInterceptionConfigParser
import ai.belmetor.library.networkinterception.config.NetworkMaskingKeys
import ai.belmetor.library.networkinterception.config.PreferencesNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegateImpl
import ai.belmetor.library.networkinterception.delegate.Utf8Decoder
import ai.belmetor.library.networkinterception.delegate.extract.Extractor
import ai.belmetor.library.networkinterception.delegate.extract.ImmediateInputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.InputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.OutputStreamExtractor
import ai.belmetor.library.networkinterception.delegate.extract.TeeInputStreamFactory
import ai.belmetor.library.networkinterception.delegate.extract.TeeOutputStreamFactory
import ai.belmetor.library.networkinterception.delegate.validate.BodyValidator
import ai.belmetor.library.networkinterception.delegate.validate.ConfigBodyValidator
import ai.belmetor.library.networkinterception.delegate.validate.SizeBodyValidator
import ai.belmetor.library.networkinterception.delegate.validate.Utf8Validator
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatchHub
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiverRegistry
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceHeaderSanitizer
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceIdFormatter
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceIdGenerator
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceIdRandomizer
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceIdSanitizer
import ai.belmetor.library.networkinterception.externaltrace.ExternalTraceInvalidator
import ai.belmetor.library.networkinterception.grpc.GrpcNetworkInterceptorProvider
import ai.belmetor.library.networkinterception.invalidate.NetworkLogInvalidator
import ai.belmetor.library.networkinterception.invalidate.NetworkLogInvalidatorChain
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.map.NetworkLogMapper
import ai.belmetor.library.networkinterception.model.map.NetworkLogSnapshotFiller
import ai.belmetor.library.networkinterception.model.map.NetworkLogSnapshotMapper
import ai.belmetor.library.networkinterception.okhttp.delegate.OkHttpDelegateProvider
import ai.belmetor.library.networkinterception.okhttp.delegate.validate.ContentEncodingValidator
import ai.belmetor.library.networkinterception.okhttp.delegate.validate.V2GatedValidator
import ai.belmetor.library.networkinterception.sanitization.BodyClearingSanitizer
import ai.belmetor.library.networkinterception.sanitization.BodySizeSanitizer
import ai.belmetor.library.networkinterception.sanitization.BuilderMaskingSanitizer
import ai.belmetor.library.networkinterception.sanitization.ExcludedClientSanitizer
import ai.belmetor.library.networkinterception.sanitization.HeaderAndQuerySanitizer
import ai.belmetor.library.networkinterception.sanitization.ListenerSnapshotSanitizer
import ai.belmetor.library.networkinterception.sanitization.UrlQuerySanitizer
import ai.belmetor.library.networkinterception.urlconnection.HttpInterceptedUrlConnection
import ai.belmetor.library.networkinterception.urlconnection.HttpUrlConnectionFactory
import ai.belmetor.library.networkinterception.urlconnection.HttpsUrlConnectionFactory
import ai.belmetor.library.networkinterception.urlconnection.HttpsUrlConnectionWrapper
import ai.belmetor.library.networkinterception.urlconnection.delegate.NetworkInterceptorDelegateProvider
import ai.belmetor.library.networkinterception.urlconnection.delegate.validate.ValidateWhenV2Enabled
import ai.belmetor.library.networkinterception.urlconnection.delegate.validate.ValidateWhenV4Enabled
import ai.belmetor.library.networkv2.utils.IBGDomainProvider
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.sanitize.SanitizerChain
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies
import ai.belmetor.library.util.threading.KeyBoundExecutor
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.weakRetryLazy

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import javax.net.ssl.HttpsURLConnection

/**
 * The lazy fields build their component on the first read of value, and later reads reuse it. The
 * create functions instead build a new instance on every call.
 */
internal object NetworkInterception {

    /**
     * The one configuration instance that getConfigurationProvider returns, so every component
     * built here reads the same settings object.
     */
    private val configProviderLazy: Lazy<PreferencesNetworkInterceptionConfigurationProvider> = lazy {
        PreferencesNetworkInterceptionConfigurationProvider(corePrefFactory())
    }

    /**
     * The two receivers are registered when the hub is first created, the data hub receiver before
     * the session replay one. getLogDispatcher and getReceiverRegistry both return this same hub,
     * so a receiver added through the registry is reached by later dispatches.
     */
    private val dispatcherLazy: Lazy<NetworkLogDispatchHub> = lazy {
        NetworkLogDispatchHub().apply {
            addReceiver(CoreServiceLocator.getDataHubNetworkLogReceiver())
            addReceiver(SessionReplayDependencies.createNetworkLogReceiver())
        }
    }

    /**
     * The store behind both the listener provider (getLogListener) and the registrar from
     * createLogger. Registering through one is therefore visible to the other.
     */
    private val loggerLazy: Lazy<NetworkLogListenerStoreImpl> = lazy { NetworkLogListenerStoreImpl() }
    /**
     * The sanitizer chain is built once, when this processor is created. Its masking key sets are
     * computed from configuration at that moment, not for each log.
     */
    private val processorLazy: Lazy<NetworkLogProcessorImpl> = weakRetryLazy {
        NetworkLogProcessorImpl(
            getConfigurationProvider(),
            createSanitizer(),
            getLogDispatcher(),
            createExecutor(),
        )
    }

    /**
     * A chain holding only the external trace invalidator. All three delegates take it through
     * getInvalidatorLazy.
     */
    private val invalidatorLazy: Lazy<NetworkLogInvalidatorChain> = weakRetryLazy {
        NetworkLogInvalidatorChain(listOf(createInvalidator()))
    }

    /**
     * Only the OkHttp delegate uses this, wrapped in ValidateWhenV4Enabled.
     */
    private val validatorLazy: Lazy<SizeBodyValidator> = weakRetryLazy { SizeBodyValidator(getConfigurationProvider()) }

    /**
     * The general delegate validates with the V2GatedValidator-wrapped config validator and the
     * content-encoding validator. Its extractor reads bodies immediately, with maxSize 64.
     */
    private val delegateLazy: Lazy<NetworkInterceptorDelegateImpl> = weakRetryLazy {

        // one extractor instance serves both request and response bodies
        val extractor = createExtractor()
        NetworkInterceptorDelegateImpl(
            getInvalidatorLazy(),

            createOkHttpValidator(),
            createOkHttpBodyValidator(),

            extractor,
            extractor,
        )
    }

    /**
     * Returned by getGrpcProvider, typed as a provider of delegates.
     */
    private val grpcProviderLazy: Lazy<GrpcNetworkInterceptorProvider> = weakRetryLazy {
        GrpcNetworkInterceptorProvider()
    }

    /**
     * The OkHttp delegate gates the config validator behind ValidateWhenV2Enabled and the shared
     * size validator behind ValidateWhenV4Enabled. Requests and responses get separate tee-based
     * extractors: output-stream for requests, input-stream for responses.
     */
    private val okHttpDelegateLazy: Lazy<NetworkInterceptorDelegateImpl> = weakRetryLazy {
        NetworkInterceptorDelegateImpl(
            getInvalidatorLazy(),

            createConfigBodyValidator().let {
                ValidateWhenV2Enabled(
                    it,
                    getConfigurationProvider(),
                )
            },
            getValidatorLazy().let {
                ValidateWhenV4Enabled(
                    it,
                    getConfigurationProvider(),
                )
            },

            createRequestBodyExtractor(),
            createResponseBodyExtractor(),
        )
    }

    /**
     * The HTTP and HTTPS factories each get their own NetworkInterceptorDelegateProvider instance
     * from createUrlConnectionProvider.
     */
    private val urlConnectionExtractorLazy: Lazy<HttpUrlConnectionFactory> = weakRetryLazy {
        HttpUrlConnectionFactory(createUrlConnectionProvider())
    }
    private val urlConnectionHandlerLazy: Lazy<HttpsUrlConnectionFactory> = weakRetryLazy {
        HttpsUrlConnectionFactory(createUrlConnectionProvider())
    }

    /**
     * Passes only the shared invalidator; both validators and both extractors are null.
     * getUrlConnectionDelegate returns this delegate.
     */
    private val extractorDelegateLazy: Lazy<NetworkInterceptorDelegateImpl> = weakRetryLazy {
        NetworkInterceptorDelegateImpl(
            getInvalidatorLazy(),

            null,
            null,

            null,
            null,
        )
    }

    /**
     * Wraps a function reference rather than a listener captured now. The listener is therefore
     * read from the store whenever the provider invokes it, and is null when none is set.
     */
    @JvmStatic
    fun createProvider(): Provider<NetworkLogListener?> = Provider(::getLogListener)

    @JvmStatic
    private fun getDispatcher() = dispatcherLazy.value

    /**
     * A new decoder on each call, used by the UTF-8 validator and both tee stream factories.
     */
    private fun createDelegateFactory() = Utf8Decoder()

    /**
     * Steps are added in this order: URL query, external trace id, masking, body size, listener
     * snapshot, body clearing. Reordering the add calls changes which steps come before the
     * listener snapshot.
     */
    private fun createSanitizer(): Sanitizer<NetworkLogModel.Builder> {
        return SanitizerChain<NetworkLogModel.Builder>().apply {
            // The query sanitizer receives a set of the two domains from IBGDomainProvider.
            add(
                UrlQuerySanitizer(
                    setOf(
                        IBGDomainProvider.getInstabugDomain(),
                        IBGDomainProvider.getAPMDomain(),
                    ),
                    getConfigurationProvider(),
                ),
            )
            // The external trace id step gets its own header sanitizer and id generator.
            // createInvalidator builds a separate, identical set, so the two share no instances.
            add(
                ExternalTraceIdSanitizer(
                    configurationProvider = getConfigurationProvider(),
                    sanitizer = ExternalTraceHeaderSanitizer(
                        configurationProvider = getConfigurationProvider(),
                        idGenerator = ExternalTraceIdGenerator(
                            randomizer = ExternalTraceIdRandomizer(),
                            idFormatter = ExternalTraceIdFormatter(),
                        ),
                    ),
                ),
            )
            // Both key sets are computed here, once for each chain built.
            add(
                BuilderMaskingSanitizer(
                    createMaskedHeaderKeys(),
                    createMaskedQueryKeys(),
                    getConfigurationProvider(),
                ),
            )
            add(BodySizeSanitizer(getConfigurationProvider()))
            // Receives createProvider(), so the snapshot reaches whatever listener the shared
            // store holds at that time.
            add(
                ListenerSnapshotSanitizer(
                    createProvider(),
                    createSnapshotMapper(),
                    createFiller(),
                    getConfigurationProvider(),
                ),
            )
            // The last step added, after the listener snapshot.
            add(BodyClearingSanitizer(getConfigurationProvider()))
        }
    }

    private fun createUrlConnectionProvider() = NetworkInterceptorDelegateProvider()

    /**
     * Only createExtractor uses this, for the general delegate's immediate extractor.
     */
    private fun createValidator() = Utf8Validator(createDelegateFactory())

    /**
     * The general delegate gates the config validator with V2GatedValidator, while the OkHttp
     * delegate uses ValidateWhenV2Enabled for the same purpose.
     */
    private fun createOkHttpValidator(): BodyValidator = V2GatedValidator(
        createConfigBodyValidator(),
        getConfigurationProvider(),
    )

    private fun createOkHttpBodyValidator(): BodyValidator = ContentEncodingValidator(getConfigurationProvider())

    private fun createConfigBodyValidator(): BodyValidator = ConfigBodyValidator(getConfigurationProvider())

    private fun getValidatorLazy(): BodyValidator = validatorLazy.value

    /**
     * The `!!` throws NullPointerException if the pool has no ordered executor. That surfaces when
     * the processor is first built.
     */
    private fun createExecutor(): Executor {
        return KeyBoundExecutor("V2NetworkInterception", PoolProvider.getInstance().orderedExecutor!!)
    }

    /**
     * Returns a new ExcludedClientSanitizer on each call; getSanitizer also comes through here.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun createPassthroughSanitizer(): Sanitizer<NetworkLogModel> = ExcludedClientSanitizer()

    private fun createFiller() = NetworkLogSnapshotFiller()
    private fun createSnapshotMapper() = NetworkLogSnapshotMapper()

    /**
     * Each call makes a new registrar, but every registrar wraps the same store.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    internal fun createLogger() = NetworkLogListenerRegistrar(getLoggerInstance())

    /**
     * Returns the store's current listener, which may be null.
     */
    @JvmStatic
    private fun getLogListener(): NetworkLogListener? {
        return getLoggerInstance().getListener()
    }

    @JvmStatic
    fun getLoggerInstance(): NetworkLogListenerStore {
        return loggerLazy.value
    }

    @JvmStatic
    fun getConfigurationProvider(): IBGNetworkInterceptionConfigurationProvider = configProviderLazy.value

    /**
     * Returns the cached HTTP factory, built on the first call.
     */
    fun getUrlConnectionFactory(): ParameterizedFactory<HttpInterceptedUrlConnection, Pair<URL, HttpURLConnection>> {
        return urlConnectionExtractorLazy.value
    }

    /**
     * Returns the cached HTTPS factory, built on the first call.
     */
    fun getHttpsUrlConnectionFactory(): ParameterizedFactory<HttpsUrlConnectionWrapper, Pair<URL, HttpsURLConnection>> {
        return urlConnectionHandlerLazy.value
    }

    /**
     * Returns the general delegate, built on the first call.
     */
    fun getInterceptorDelegate(): NetworkInterceptorDelegate<*, *> = delegateLazy.value

    /**
     * Builds a new mapper on each call.
     */
    @JvmStatic
    fun createMapper(): Mapper<Any, NetworkLog> {
        return NetworkLogMapper()
    }

    /**
     * Builds a new header sanitizer and id generator on each call. Only invalidatorLazy calls it,
     * so it runs once per chain built.
     */
    private fun createInvalidator(): ExternalTraceInvalidator {
        return ExternalTraceInvalidator(
            headerSanitizer = ExternalTraceHeaderSanitizer(
                configurationProvider = getConfigurationProvider(),
                idGenerator = ExternalTraceIdGenerator(
                    randomizer = ExternalTraceIdRandomizer(),
                    idFormatter = ExternalTraceIdFormatter(),
                ),
            ),
        )
    }

    /**
     * Returns the shared hub through its dispatcher interface.
     */
    @JvmStatic
    fun getLogDispatcher(): NetworkLogDispatcher {
        return getDispatcher()
    }

    /**
     * Returns the same hub through its registry interface.
     */
    @JvmStatic
    fun getReceiverRegistry(): NetworkLogReceiverRegistry {
        return getDispatcher()
    }

    /**
     * Returns the invalidator chain itself, not a Lazy, despite the name.
     */
    private fun getInvalidatorLazy(): NetworkLogInvalidator {
        return invalidatorLazy.value
    }

    fun getUrlConnectionDelegate(): NetworkInterceptorDelegate<*, *> {
        return extractorDelegateLazy.value
    }

    /**
     * Uses the same size argument, 64, that createExtractor passes as maxSize.
     */
    private fun createRequestBodyExtractor(): Extractor<*, *> {
        return OutputStreamExtractor(
            TeeOutputStreamFactory(
                getConfigurationProvider(),
                64,
                createDelegateFactory(),
            ),
        )
    }

    /**
     * Mirrors createRequestBodyExtractor but wraps input streams for response bodies.
     */
    private fun createResponseBodyExtractor(): Extractor<*, *> {
        return InputStreamExtractor(
            TeeInputStreamFactory(
                getConfigurationProvider(),
                64,
                createDelegateFactory(),
            ),
        )
    }

    /**
     * The general delegate passes this one instance as both its request and response extractor.
     */
    private fun createExtractor(): Extractor<*, *> {
        return ImmediateInputStreamExtractor(
            maxSize = 64,
            configProvider = getConfigurationProvider(),
            validator = createValidator(),
        )
    }

    /**
     * Each built-in key is cast to String, which throws ClassCastException for any other type, and
     * lowercased. Configured keys are lowercased too, so "Authorization" and "authorization"
     * collapse into one entry. A read-only copy is returned.
     */
    private fun createMaskedHeaderKeys(): Set<String> {
        val headerKeys = NetworkMaskingKeys.getSensitiveKeys().mapTo(
            mutableSetOf<String>(),
            { (it as String).lowercase() },
        )

        getConfigurationProvider().autoMaskingBEHeaderKeys.forEach { headerKey ->
            headerKeys.add(headerKey.lowercase())
        }
        return headerKeys.toSet()
    }

    /**
     * Same merge as createMaskedHeaderKeys, but with the configured query keys. The mutable set
     * itself is returned, typed as Set.
     */
    private fun createMaskedQueryKeys(): Set<String> {
        val queryKeys = NetworkMaskingKeys.getSensitiveKeys().mapTo(
            mutableSetOf<String>(),
            { (it as String).lowercase() },
        )

        getConfigurationProvider().autoMaskingBEQueryKeys.forEach { queryKey ->
            queryKeys.add(queryKey.lowercase())
        }

        return queryKeys
    }

    /**
     * Returns the OkHttp delegate, built on the first call.
     */
    fun getOkHttpInterceptorDelegate(): NetworkInterceptorDelegate<*, *> {
        return okHttpDelegateLazy.value
    }

    /**
     * Builds a new parser on each call, tied to the shared configuration provider and
     * CrossPlatformRegistry.
     */
    @JvmStatic
    fun createFeatureConfig(): ConfigsHandler = NetworkInterceptionConfigParser(
        getConfigurationProvider(),
        CrossPlatformRegistry,
    )

    /**
     * Computes both key sets on each call, so they reflect the configured keys at that time. The
     * processor's chain fixes its key sets when it is built.
     */
    @JvmStatic
    internal fun createMaskingSanitizer(): Sanitizer<NetworkLog> = HeaderAndQuerySanitizer(
        createMaskedHeaderKeys(),
        createMaskedQueryKeys(),
    )

    /**
     * Returns the processor, built on the first call along with its sanitizer chain and executor.
     */
    fun getNetworkLogProcessor(): NetworkLogProcessor = processorLazy.value

    /**
     * The sanitizer applied to finished logs before they are stored, the same one session replay
     * uses.
     */
    @JvmStatic
    fun getSanitizer(): Sanitizer<NetworkLogModel> = createPassthroughSanitizer()

    /**
     * Returns the cached gRPC provider.
     */
    fun getGrpcProvider(): Provider<NetworkInterceptorDelegate<*, *>> {
        return grpcProviderLazy.value
    }

    /**
     * Builds a new OkHttpDelegateProvider on each call, separate from the delegate that
     * getOkHttpInterceptorDelegate caches.
     */
    fun createOkHttpProvider(): Provider<NetworkInterceptorDelegate<*, *>> = OkHttpDelegateProvider()
}
