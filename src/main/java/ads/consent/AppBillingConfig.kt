/*
 * Supplies the billing configuration as a singleton whose only override, a(), returns one fixed
 * string constant embedded in the code.
 */
package ads.consent

import billing.model.BillingConfig

object AppBillingConfig : BillingConfig() {

    override fun a(): String {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAswyJ42ugvTYRJt9DFLl4LleKbNBB/p6OohmEJ/fQ+wH7rDgu/Qkki5ijlyKf6mmcX+DsrwkhtP3ItEa6SmaAYPjBvMSSoI0z0uB5/4J9FPTZneWGlq73ajt9/kWfohpDOiADvyZJvSMZyhsDmMEQ2nLYBK/ajoLQK5pdL9k8VmhXK/UArFC0/eW2V5ePnM8wUl17h+Z0uaDCRRnJ8634qx+oYo/XiRt11HwedqQsy2CWYVEkHwxXnJizH7IxdzKJR5Wu2vnt1ikkIFWMcJshl/Ii8JxTwznWT7CqnQ0+0u6nqGLiCCwm0WktUm8jSJiN4vT86P+IQCO0g+D2kqmLMQIDAQAB"
    }

}
