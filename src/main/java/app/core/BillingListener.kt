package app.core

/**
 * The product argument may be null in every product callback; onPurchased and onPurchase are
 * separate callbacks.
 */
public interface BillingListener {
/**
 * purchased callback
 *
 * @param product goods
 */
fun onPurchased(product: BillingProduct?)

/**
 * billing message
 *
 * @param code message code
 */
fun onBillingMessage(code: Int)

/**
 * consume callback
 *
 * @param product The product that needs to be consumed
 * @return whether the product may be consumed
 */
fun onConsume(product: BillingProduct?): Boolean

/**
 * 购买成功回调
 *
 * @param product  商品
 */
fun onPurchase(product: BillingProduct?)

/**
 * 订阅成功回调
 *
 * @param product  商品
 */
fun onSubscribe(product: BillingProduct?)
/**
 * 订阅取消回调
 */
fun onUnSubscribe()
/**
 * 确认消耗品发放回调
 *
 * @param product  商品
 */
fun onConsumeConfirm(product: BillingProduct?)
}
