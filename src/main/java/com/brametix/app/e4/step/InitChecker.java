package com.brametix.app.e4.step;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.config.InitType;
import com.brametix.util.Utils;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class InitChecker {
	/**
	 * 초기화 설정 판단
	 */
	public static void check(){
		System.out.println(">>> 초기화 진행 여부 체크");
		String initType = AppUserHomeConfig.getInstance().getInitType();
		
		if( Utils.isEmpty(initType) ) return;
		
		// An unrecognised type reaches the reset below and deletes nothing.
		if( InitType.None.name().equals(initType) ) return;
		
		/* AppUserHome 설정 None Type 으로 변경 */
		AppUserHomeConfig.getInstance().setInitType(InitType.None);
		
		/* Brametix 데이터 폴더 존재여부 확인 */
		String dataDirPath =  AppUserHomeConfig.getInstance().getBrametixDataDirPath();
		File file = new File(dataDirPath);
		if(!file.exists()) return;
		
		/* 설정된 초기화 타입에 따라 처리 */
		if( InitType.Setting.name().equals(initType) ){
			/* 환경설정 내용 삭제 */
			initSetting();
			System.out.println("환경 설정 초기화 완료 !");
		}
		else if( InitType.DB.name().equals(initType) ){
			/* DB 데이터 삭제 */
			initDB();
			System.out.println("DB 초기화 완료 !");
		}
		else if( InitType.ExtModule.name().equals(initType) ){
			/* Ext Module 삭제 */
			initExt();
			System.out.println("Ext 모듈 초기화 완료 !");
		}
		else if( InitType.All.name().equals(initType) ){
			/* 모든 항목 삭제 */
			initSetting();
			// All runs in the order settings, DB, then ext modules.
			initDB();
			initExt();
			System.out.println("전체 초기화 완료 !");
		}
	}
	
	/**
	 * 환경 설정을 초기화 설정에 관련된 파일은 삭제한다.
	 */
	public static void initSetting(){
		String envDirPath = AppUserHomeConfig.getInstance().getEnvDirPath();
		String propDirPath = AppDirConfig.getInstance().getPropDirPath();
		File envDir = new File(envDirPath);
		File propDir = new File(propDirPath);
		
		/* 환경 설정 폴더와 속성 폴더 삭제 */
		if( envDir.exists() ) FileUtils.deleteQuietly(envDir);
		if( propDir.exists() ) FileUtils.deleteQuietly(propDir);
		
		/* 설정이 삭제 되었으므로 다시 로드하여 동작 초기화 */
		AppUserHomeConfig.getInstance().load();
		
		/* 데이터 폴더 경로 초기화 */
		AppUserHomeConfig.getInstance().setBrametixDataDirPath("");
	}
	/**
	 * DB 데이터를 삭제
	 */
	public static void initDB(){
		String dirPath = AppDirConfig.getInstance().getDbsDirPath();
		File dir= new File(dirPath);
		// Deletion failures are ignored, so a partly deleted folder is possible.
		if(dir.exists()) FileUtils.deleteQuietly(dir);
	}
	/**
	 * 부가 모듈 폴더 삭제
	 */
	public static void initExt(){
		String dirPath = AppDirConfig.getInstance().getExtDirPath();
		File dir= new File(dirPath);
		if(dir.exists()) FileUtils.deleteQuietly(dir);
	}

}
