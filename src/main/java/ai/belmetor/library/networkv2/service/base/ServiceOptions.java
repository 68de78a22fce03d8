/*
 * Options type passed to BaseService; it declares no fields.
 */
package ai.belmetor.library.networkv2.service.base;

public class ServiceOptions {

}
