/*
 * Copies user data from an older SQLite database file into the current databases reached through
 * AMDB. checkDB reads the version stored in that file and accepts it only if it is at least 1.8.0.
 * Each upgrade method opens its own JDBC connection to the file and reads rows. It merges
 * favourite sites by name and URL, artists that have an image by id, and rated or covered movie
 * files by part number. Errors are printed and stop that method's loop, but rows written before
 * the error stay in place.
 */
package com.brametix.app.update;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.dbs.helper.DBColumn;
import com.brametix.dbs.helper.DBHelper;
import com.brametix.dbs.helper.DBUtil;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.preferences.PropType;
import com.brametix.util.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportOldDB {
	private static final Logger logger = LoggerFactory.getLogger( ImportOldDB.class );
	
	public static void main(String[] args) {
		String mediaDBPath = "Z:\\dist\\AmRcp\\dbs\\media.db";
		String brametixDBPath = "Z:\\dist\\AmRcp\\dbs\\amrcpdb.db";
		
		new ImportOldDB( mediaDBPath, brametixDBPath );
		
		
		// These are plain string comparisons. "1.8.1" against "1.8.0" logs "ok", but "1.10.0"
		// would log "false" because '1' sorts before '8'.
		String compVersion = "1.8.1";
		if ( compVersion.compareTo( "1.8.0" ) >= 0 ) {
			logger.debug( "ok" );
		}
		else {
			logger.debug( "false" );
		}
	}

	
	String mediaDB = "";
	String brametixDB = "";
	
	/**
	 * Only stores the two paths. No connection is opened until one of the methods runs.
	 */
	public ImportOldDB( String mediaDB, String brametixDB ) {
		this.mediaDB = mediaDB;
		this.brametixDB = brametixDB;
	}
	
	/**
	 * Returns true only when MyConf holds a DB_Version row whose value parses as a Version of at
	 * least 1.8.0. A missing row, a value that does not parse, or any SQL error gives false.
	 */
	public boolean checkDB() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// Loading the SQLite driver class lets DriverManager resolve the jdbc:sqlite: URL that
			// follows.
			Class.forName("org.sqlite.JDBC");
			
			String	dbURL = "jdbc:sqlite:" + brametixDB;
			conn = DriverManager.getConnection( dbURL );
			
			ps =  conn.prepareStatement( "select confValue from MyConf where confName = '" + PropType.DB_Version.getPropName() + "'" );
			rs = ps.executeQuery();
			if ( rs.next() ) {
				String version = rs.getString( "confValue" );
				// OSGi Version compares major, minor and micro as numbers. "1.10.0" passes and
				// "1.7.9" fails, unlike the string comparison in main.
				if ( Version.parseVersion( version ).compareTo( new Version( 1, 8, 0 ) ) < 0 ) {
					return false;
				}
			}
			else {
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including the early returns, so the result set, statement and
			// connection are always released.
			DBUtil.close( rs, ps, conn );
		}
		
		return true;
	}
	
	/**
	 * Each old FavSite row is inserted only when no current entry has the same name and URL.
	 * Rerunning does not duplicate entries, and entries that already exist are left unchanged.
	 */
	public void upgradeFavSiteDB() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			Class.forName("org.sqlite.JDBC");
			
			String	dbURL = "jdbc:sqlite:" + brametixDB;
			conn = DriverManager.getConnection( dbURL );
			
			ps =  conn.prepareStatement( "select * from FavSite" );
			rs = ps.executeQuery();
			
			while ( rs.next() ) {
				FavSiteEntity entity = DBHelper.parsingFavSiteResult( rs );
				FavSiteEntity dbEntity = AMDB.getFavSiteDB().getFavSiteFromNameUrl( entity.getFavName(), entity.getFavUrl() );
				if ( dbEntity == null ) {
					AMDB.getFavSiteDB().insertFavSite( entity );
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			DBUtil.close( rs, ps, conn );
		}
	}
	
	public void upgradeArtistDB() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			Class.forName("org.sqlite.JDBC");
			
			String	dbURL = "jdbc:sqlite:" + brametixDB;
			conn = DriverManager.getConnection( dbURL );
			
			// Only artists with a non-null entImage are read. The selected columns come from
			// DBColumn.ARTIST and must match what parsingArtist reads.
			ps =  conn.prepareStatement( "select " + DBColumn.ARTIST + " from Artist where entImage is not null" );
			rs = ps.executeQuery();
			
			while ( rs.next() ) {
				ArtistEntity entity = DBHelper.parsingArtist( rs );
				// When the id is already present, updateArtistInfo is given both objects and then
				// the row read from the old file is written with updateEntity. Otherwise the old
				// row is inserted into the AMDB database.
				ArtistEntity dbEntity = AMDB.getArtistDB().getArtistById( entity.getEntId() );
				if ( dbEntity != null ) {
					BeansHelper.updateArtistInfo( dbEntity, entity );
					AMDB.getEntDB().updateEntity( entity );
				}
				else {
					AMDB.getEntDB().insertEntity( entity, IDBConnection.DBType.AMDB );
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			DBUtil.close( rs, ps, conn );
		}
	}
	
	public void upgradeMovieDB() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			Class.forName("org.sqlite.JDBC");
			
			String	dbURL = "jdbc:sqlite:" + brametixDB;
			conn = DriverManager.getConnection( dbURL );
			
			// Only rows with a rating above 0 or a cover are read. The column list must contain
			// everything parsingMovieFileResult reads.
			ps =  conn.prepareStatement( "select "
												+ " folderPath, filePath,dirPath,fileName,fileExt,partNo,fileSize,fileDate,myRate,netRate,thumb,cover,coverUrl,"
												+ "title,maker,makerUrl,releasedDate,entName,category, flag, codec, refUrl,"
												+ "region, mediaType, mediaGroup,desc,director,label,myTag, videoLength,videoLengthFile " 
												+ " from MovieFile where myRate > 0 or cover is not null" );
			rs = ps.executeQuery();
			
			while ( rs.next() ) {
				MovieFileEntity entity = DBHelper.parsingMovieFileResult( rs );
				MovieEntity dbEntity = AMDB.getMediaDB().getMovie( entity.getPartNo() );
				// For an existing movie only the rating, tag and description are overwritten.
				// updateMovieInfoByMovieEntity then pushes the movie's values to its file records.
				if ( dbEntity != null ) {
					dbEntity.setMyRate( entity.getMyRate() );
					dbEntity.setMyTag( entity.getMyTag() );
					dbEntity.setDesc( entity.getDesc() );
					
					AMDB.getMediaDB().updateMovieDB( dbEntity);
					AMDB.getMovieFileDB().updateMovieInfoByMovieEntity( dbEntity );
				}
				else if ( Utils.isEmpty( entity.getPartNo() ) == false ) {//new
					dbEntity = new MovieEntity();
					
					dbEntity.setPartNo( entity.getPartNo() );
					dbEntity.setTitle( entity.getTitle() );
					dbEntity.setEntName( entity.getEntName() );
					dbEntity.setCategory( entity.getCategory() );
					
					
					dbEntity.setMaker( entity.getMaker() );
					dbEntity.setMakerUrl( entity.getMakerUrl() );
					dbEntity.setMyTag( entity.getMyTag() );
					dbEntity.setDesc( entity.getDesc() );
					
					dbEntity.setDirector( entity.getDirector() );
					dbEntity.setMediaGroup( entity.getMediaGroup() );
					dbEntity.setMediaType( entity.getMediaType() );
					dbEntity.setRegion( entity.getRegion() );
					dbEntity.setReleasedDate( entity.getReleasedDate() );
					
					dbEntity.setMyRate( entity.getMyRate() );
					dbEntity.setNetRate( entity.getNetRate() );
					
					
					AMDB.getMediaDB().insertMovieDB( dbEntity );
					AMDB.getMovieFileDB().updateMovieInfoByMovieEntity( dbEntity );
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			DBUtil.close( rs, ps, conn );
		}
	}
	
	
	
	/**
	 * Delegates with a null connection, so only the result set and statement are closed.
	 */
	public static void close(ResultSet rs, PreparedStatement ps ) {
		close( rs, ps, null );					
	}	
	
	/**
	 * Each resource is closed in its own try, so a failure closing one still lets the others
	 * close, in the order result set, statement, connection.
	 */
	public static void close(ResultSet rs, PreparedStatement ps, Connection conn ) {
		if(rs != null) try { rs.close(); } catch(Exception e) { e.printStackTrace(); }
		if(ps != null) try { ps.close(); } catch(Exception e) { e.printStackTrace();  }
		if ( conn != null ) try { conn.close(); } catch(Exception e) { e.printStackTrace();  }		
	}
	
}
