// Stand-in for the ext-res plugin's service, which can't be had here: its start only logs.
package com.elravo.sdk.business.extendres;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.service.ExtResService;

public class SdkExtendResServiceImpl implements ExtResService {

    @Override
    public void init() {
        RunLog.i("Noah-DAI", "ext res service started");
    }
}
