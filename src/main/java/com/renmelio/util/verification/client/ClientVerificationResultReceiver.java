package com.renmelio.util.verification.client;

/**
 * Источник изображения верификации клиента (строка Base64)
 */
public interface ClientVerificationResultReceiver {

    String receive();

}
