/*
 * Carries out a reset requested through the user-home config's initType, deleting the settings
 * file, the dbs directory, the ext directory, or all three. initType is set back to None and saved
 * before anything is deleted. Because of that, a requested reset is attempted only once, even when
 * the data directory is missing or a deletion fails.
 */
package com.brametix.app.checker;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.config.InitType;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitChecker {

    private static final Logger logger = LoggerFactory.getLogger(InitChecker.class);

    /**
     * 프로그램의 초기화 진행 여부와 내용 확인 및 초기화
     */
    public static void check() {

        logger.debug("초기화 진행 여부 체크");

        // 초기화 단계 체크
        InitType initType = AppDirConfig.getInstance().getUserHomeConfig().initType;
        // None means no reset was requested, so nothing is changed or saved.
        if (initType == InitType.None) {
            // 초기화 진행 안함.
            return;
        } else {
            AppDirConfig.getInstance().getUserHomeConfig().initType = InitType.None;
            AppDirConfig.getInstance().saveUserHomeConfig();
        }

        // 데이터 디렉토리가 존재하는 지 체크
        String dataDirPath = AppDirConfig.getInstance().getBRAMETIXDataDirPath();
        File file = new File(dataDirPath);
        // The flag is already cleared at this point, so a missing data directory cancels the
        // requested reset for good.
        if (file.exists() == false) {
            // 데이터 디렉토리가 없는 경우. 초기화 하지 않음.
            return;
        }

        // All runs the three steps in the order settings, DB, ext.
        if (initType == InitType.Setting) {
            initSetting();
            logger.info("환경 설정 초기화 완료 !");
        } else if (initType == InitType.DB) {
            initDB();
            logger.info("DB 초기화 완료 !");
        } else if (initType == InitType.ExtModule) {
            initExt();
            logger.info("Ext 모듈 초기화 완료 !");
        } else if (initType == InitType.All) {
            initSetting();
            initDB();
            initExt();
            logger.info("전체 초기화 완료 !");
        }
    }

    /**
     * 시스템 설정 파일 삭제
     */
    public static void initSetting() {
        // The path is the app config file, and loadAppConfig then reloads the in-memory config
        // after the deletion.
        String envDirPath = ConfigManager.instance().getBrametixConfigFilePath();
        File envDir = new File(envDirPath);

        if (envDir.exists()) {
            FileUtils.deleteQuietly(envDir);
        }

        // 설정 다시 로드
        ConfigManager.instance().loadAppConfig();
    }

    /**
     * DB 초기화
     */
    public static void initDB() {
        String dirPath = AppDirConfig.getInstance().getDbsDirPath();
        File dir = new File(dirPath);
        if (dir.exists()) {
            // deleteQuietly swallows failures, so a locked file can remain without any error.
            FileUtils.deleteQuietly(dir);
        }
    }

    /**
     * Ext 모듈 초기화
     */
    public static void initExt() {
        String dirPath = AppDirConfig.getInstance().getExtDirPath();
        File dir = new File(dirPath);
        if (dir.exists()) {
            // deleteQuietly removes the whole ext directory tree and reports nothing if a deletion
            // fails.
            FileUtils.deleteQuietly(dir);
        }
    }

}
