/*
 * Wires the games API client together. One OkHttp client carrying the application-id interceptor
 * is shared by two Retrofit services. The auth service uses that plain client and feeds the
 * SessionManager. The log service gets a copy of the client with an ApiAuthenticator over the same
 * SessionManager, so authentication challenges on logging calls go through that session. The
 * returned repository wraps a data source that combines the log service, the mapper and the
 * session manager, and is given Dispatchers.IO.
 */
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.api.GamesApi
import com.garlano.gamesapi.api.GamesApiDataSource
import com.garlano.gamesapi.api.GamesApiInterceptor
import com.garlano.gamesapi.api.auth.ApiAuthenticator
import com.garlano.gamesapi.api.session.SessionManager
import com.garlano.gamesapi.mappers.GamesApiMapper
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.gamesapi.repository.RealGamesRepository2
import com.garlano.gamesapi.udid.DeviceIdGenerator
import com.garlano.gamesapi.udid.DeviceIdGeneratorImpl
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class GamesRepositoryFactory(private val application: Application,
				 private val applicationId: String,
				 private val appVersionName: String,
				 private val isDebug: Boolean = true) {

	/**
	 * Built once per factory on first use and shared by both Retrofit services; no custom adapters
	 * are added to the Moshi instance.
	 */
	private val moshiFactory: MoshiConverterFactory by lazy {
		Moshi.Builder()
			.build()
			.let(MoshiConverterFactory::create)
	}

	private val gamesApiMapper: GamesApiMapper by lazy {
		GamesApiMapper(application,
			appVersionName,
			applicationId,
			isDebug)
	}

	/**
	 * Each call builds a new client, session manager and services, so repositories from separate
	 * calls share no session state; only the lazy mapper and converter are reused.
	 */
	fun provideRepository(): GamesRepository2 {

		val baseClient = provideClientTemplate(applicationId, false)
		val deviceIdGenerator = DeviceIdGeneratorImpl
		val sessionManager = provideSessionManager(baseClient, deviceIdGenerator)
		val authenticator = ApiAuthenticator(sessionManager)
		val logService = provideLogService(baseClient, authenticator)
		val gamesApiDataSource = GamesApiDataSource(logService,
			gamesApiMapper,
			sessionManager)
		return RealGamesRepository2(gamesApiDataSource,
			Dispatchers.IO)
	}

	internal fun provideSessionManager(baseClient: OkHttpClient,
	                                  deviceIdGenerator: DeviceIdGenerator): SessionManager {
		return SessionManager(application,
			deviceIdGenerator,
			provideAuthService(baseClient),
			gamesApiMapper,
			appVersionName)
	}

	internal fun provideLogService(baseClient: OkHttpClient,
	                              authenticator: Authenticator): GamesApi.LogService {
		// newBuilder keeps the base client's interceptor and adds the authenticator only to this
		// copy, so calls made through the base client, including the auth service, never go
		// through it.
		val client = baseClient.newBuilder()
			.authenticator(authenticator)
			.build()
		val retrofit = Retrofit.Builder()
			.baseUrl(GamesApi.endpoint)
			.client(client)
			.addConverterFactory(moshiFactory)
			.build()
		return retrofit.create(GamesApi.LogService::class.java)
	}

	internal fun provideAuthService(baseClient: OkHttpClient): GamesApi.AuthService {
		val retrofit = Retrofit.Builder()
			.baseUrl(GamesApi.endpoint)
			.client(baseClient)
			.addConverterFactory(moshiFactory)
			.build()
		return retrofit.create(GamesApi.AuthService::class.java)
	}

	companion object {

		// isDebug is accepted but not used when building the client
		@JvmStatic
		internal fun provideClientTemplate(applicationId: String,
		                                  isDebug: Boolean): OkHttpClient {
			val interceptor = GamesApiInterceptor(applicationId)
			return OkHttpClient.Builder()
				.addInterceptor(interceptor)
				.build()
		}
	}
}
